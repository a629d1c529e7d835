/*
 * IBlock that answers every proxy lookup and every command with null. It only writes a debug log
 * line with the requested name, the params map, and the non-null mobValues, each shown by its
 * toString value followed by '|'.
 */
package com.bririra.mob.protocol;

import com.bririra.mob.log.UpdaterLog;

import java.util.Map;

public class EmptyBlock implements IBlock {
    @Override
    public Object getBlockProxy(String clsName, Map params, Object... mobValues) {
        // Example: values ("a", null, 3) give "a|3|", while null or empty mobValues leave the
        // string empty.
        String masterClients = "";
        if (mobValues != null && mobValues.length > 0) {
            for (Object obj : mobValues) {
                if (obj != null) {
                    masterClients += obj.toString();
                    masterClients += "|";
                }
            }
        }
        UpdaterLog.logDebug("EmptyBlock:getBlockProxy, proxyKey:" + clsName
                + ", params:" + params
                + ", masterClients:" + masterClients);
        return null;
    }


    @Override
    public Object command(String cmdName, Map params, Object... mobValues) {
        String masterClients = "";
        if (mobValues != null && mobValues.length > 0) {
            for (Object obj : mobValues) {
                if (obj != null) {
                    masterClients += obj.toString();
                    masterClients += "|";
                }
            }
        }
        UpdaterLog.logDebug("EmptyBlock:command, command:" + cmdName
                + ", params:" + params
                + ", masterClients:" + masterClients);
        return null;
    }
}
