// Stand-in for the AOW wall SDK: its request listener.
package cn.aow.android;

public interface DListener {

	void onError(String errorMsg);

	void onResponse(Object... args);
}
