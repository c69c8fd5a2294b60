// Stand-in for the host app's build types: the plain app and its CIBN build.
package com.belnovio.android.common;

public enum AppType {
    MoliTV,
    MoliTVCIBN
}
