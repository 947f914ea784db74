package com.renrimex.blockchain.apputils;

import java.util.ArrayList;
import java.util.List;

public class Config {

    public static List<String> sAppStorePkgList = new ArrayList<>();

    /**
     * The app's server. Runs and tests point it at their own server.
     */
    public static String sBaseUrl = "http://127.0.0.1:8089/";
}
