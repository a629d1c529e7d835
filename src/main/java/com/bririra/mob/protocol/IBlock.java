/*
 * Contract for a block: look up a proxy object by class name or run a named command, each with a
 * params map and extra values.
 */
package com.bririra.mob.protocol;

import java.util.Map;

public interface IBlock {
    Object getBlockProxy(String clsName, Map params, Object... mobValues);

    Object command(String cmdName, Map params, Object... mobValues);

}
