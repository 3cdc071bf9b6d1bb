// Stand-in for the Yeeguo wall SDK: its score listener.
package cn.yeeguo;

public interface YeeguoScoreOnListener {

	void yeeguoScoreListener(int integralUnit, int totalScore, int myScore, String ad_id, String ad_name, String resultMessage);

	void yeeguoErrorListener(String s);
}
