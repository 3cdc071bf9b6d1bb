/*
 * Decides whether the library can run by checking, in this order, network connectivity, the host
 * package's permission list, the DavA, DavB, DavC and DavD components, and optionally an
 * app-supplied points receiver. isReady chains these checks with short-circuit AND, so the first
 * failing check stops the rest and only its failure is logged. The points-receiver lookup catches
 * every error and turns it into false.
 */
package com.wl.elib.os.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.wl.elib.DavA;
import com.wl.elib.DavB;
import com.wl.elib.DavC;
import com.wl.elib.DavD;
import com.wl.elib.libs.common.log.Logger;
import com.wl.elib.libs.common.net.NetworkUtil;
import com.wl.elib.libs.util.app.ComponentUtil;
import com.wl.elib.libs.util.app.PermissionUtil;
import com.wl.elib.os.DefaultPointsReceiver;
import com.wl.elib.os.PointsReceiver;
import com.wl.elib.os.keys.KeyNames;

import java.util.List;

public class RequirementChecker {

    protected static boolean checkNetwork(Context context) {
        if (!NetworkUtil.isConnected(context)) {
            Logger.error(KeyNames.getKeyB());
            return false;
        }

        return true;
    }

    /**
     * Returns whether name appears in perms. A miss is logged with the permission name, so the log
     * shows which one is absent.
     */
    protected static boolean hasPermission(List<String> perms, String name) {
        if (perms.contains(name)) {
            return true;
        }

        Logger.error(KeyNames.getKeyV(), name);
        return false;
    }

    /**
     * Uses the list PermissionUtil returns for this package. A null or empty list fails at once
     * without logging. Otherwise the chain stops at the first missing permission, so only that
     * permission is logged.
     */
    protected static boolean hasRequiredPermissions(Context context) {
        List<String> perms = PermissionUtil.getRequestedPermissions(context, context.getPackageName());

        return !(perms == null || perms.isEmpty())
                && hasPermission(perms, Manifest.permission.INTERNET)
                && hasPermission(perms, Manifest.permission.READ_PHONE_STATE)
                && hasPermission(perms, Manifest.permission.ACCESS_NETWORK_STATE)
                && hasPermission(perms, Manifest.permission.ACCESS_WIFI_STATE)
                && hasPermission(perms, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(perms, Manifest.permission.GET_TASKS)
                && hasPermission(perms, Manifest.permission.PACKAGE_USAGE_STATS);

    }

    /**
     * Checks DavA as an activity only when checkActivity is true, then DavB as a service, DavC as
     * a receiver and DavD as a service. The nested ifs stop at the first missing component and log
     * its class name with the getKeyL message.
     */
    protected static boolean checkComponents(Context context, boolean checkActivity) {
        if (!checkActivity || ComponentUtil.hasActivity(context, DavA.class)) {

            if (ComponentUtil.hasService(context, DavB.class)) {

                if (ComponentUtil.hasReceiver(context, DavC.class)) {

                    if (ComponentUtil.hasService(context, DavD.class)) {
                        return true;
                    } else {
                        Logger.error(KeyNames.getKeyL(), DavD.class.getName());
                    }
                } else {
                    Logger.error(KeyNames.getKeyL(), DavC.class.getName());
                }

            } else {
                Logger.error(KeyNames.getKeyL(), DavB.class.getName());
            }

        } else {
            Logger.error(KeyNames.getKeyL(), DavA.class.getName());
        }

        return false;
    }

    /**
     * Example: with reportPoint false and checkActivity false, a connected app that lists all
     * seven permissions and has DavB, DavC and DavD is ready, whether or not it has a points
     * receiver.
     */
    public static boolean isReady(Context context, boolean reportPoint, boolean checkActivity) {
        return checkNetwork(context)
                && hasRequiredPermissions(context)

                && checkComponents(context, checkActivity)

                && (!reportPoint || hasPointsReceiver(context, true));
    }

    public static boolean hasPointsReceiver(Context context, boolean logReport) {
        try {
            PackageManager pm = context.getPackageManager();
            // With a null action name no receiver can be queried, so the check fails without
            // logging.
            String action = PointsReceiver.getActionName_EarnPoints(context);

            if (action == null) {
                return false;
            }
            List<ResolveInfo> intents = pm.queryBroadcastReceivers(new Intent(action), 0);

            if (intents == null) {
                return false;
            }

            boolean res = false;

            for (int i = 0; i < intents.size(); i++) {
                ResolveInfo intent = intents.get(i);

                if (intent != null && intent.activityInfo != null) {
                    try {
                        // Loads each resolved receiver class by name. A class that cannot be
                        // loaded is skipped, so it does not fail the whole check.
                        Class<?> intentCls = Class.forName(intent.activityInfo.name);

                        // Only receivers other than the library's own default one count
                        if (PointsReceiver.class.isAssignableFrom(intentCls)) {
                            // The comparison uses simple names, so any PointsReceiver subclass
                            // whose simple name matches DefaultPointsReceiver's is also rejected,
                            // whatever its package.
                            if (!intentCls.getSimpleName().equals(DefaultPointsReceiver.class.getSimpleName())) {
                                res = true;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }

            if (res) {
                return true;
            }

            if (logReport) {
                Logger.error(KeyNames.getKeyH(), PointsReceiver.class.getName());
            }
            return false;
        } catch (Throwable e) {
            if (logReport) {
                Logger.exception(e);
            }
            return false;
        }
    }
}
