// Stand-in for the Letv CDE engine's service (native, not served by any registry): initLink is
// -1 until the engine is linked.
package com.letv.pp.service;

public class CdeService {
    public static int initLink = -1;
}
