// Stand-in for the closed MCApi game SDK (com.mchsdk.open), written from QiNiuActivity's calls alone.
package com.mchsdk.open;

public class MCApiFactory {
    private static MCApi mcApi = new MCApi();

    public static MCApi getMCApi() { return mcApi; }
}
