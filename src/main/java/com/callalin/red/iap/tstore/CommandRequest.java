/*
 * Builds a request from a method name and a Parameter that holds an app id, an optional action and
 * a list of product ids. The constructors are private, so instances come only from makeRequest and
 * makeParam.
 */
package com.callalin.red.iap.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }

    public static class Parameter {
        public final String appid;
        public final String action;
        /**
         * Never null: empty when no ids are given, otherwise the ids in argument order.
         */
        public final List<String> product_id = new ArrayList<String>();

        private Parameter(String appid, String action, String...args) {
            this.appid = appid;
            this.action = action;
            if(args != null) {
                for(String arg : args) {
                    this.product_id.add(arg);
                }
            }
        }

        private Parameter(String appid, String...args) {
            this.appid = appid;
            this.action = null;
            if(args != null) {
                for(String arg : args) {
                    this.product_id.add(arg);
                }
            }
        }

        public static Parameter makeParam(String appid, String...pids) {
            return new Parameter(appid, pids);
        }

        /**
         * Java picks this overload only when the third argument is a String[].
         * makeParam("a","b","c") goes to the varargs form instead, giving a null action and ids b
         * and c.
         */
        public static Parameter makeParam(String appid, String action, String[] pids) {
            return new Parameter(appid, action, pids);
        }
    }
}
