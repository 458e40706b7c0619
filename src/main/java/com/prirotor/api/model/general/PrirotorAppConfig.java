/*
 * Nests configuration as v1.config, a list of AppConfigV1 entries, each with a name, a server and
 * check-in settings, plus a list of CompanyConfig entries that each carry a companyId and their
 * own copies of those check-in settings.
 */
package com.prirotor.api.model.general;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.ArrayList;
import java.util.List;

public class PrirotorAppConfig extends JsonBaseMessage
{
    @SuppressWarnings("UnusedDeclaration")
    public static class CompanyConfig
    {
        public int    companyId;
        public boolean allowCheckinOutsideCustomerRange;
        public int checkinCustomerRange;
        public boolean allowCheckinEditing;
    }

    /**
     * v1, its config list and each companyConfigs list start non-null and empty, so readers can
     * iterate them without null checks unless they are replaced.
     */
    public ConfigV1 v1 = new ConfigV1();

    public static class ConfigV1
    {
        public List<AppConfigV1> config = new ArrayList<AppConfigV1>();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class AppConfigV1
    {
        public String                   name                           = "";
        public String                   server                         = "";
        public boolean                  allowCheckinOutsideCustomerRange = true;
        /**
         * Without other values, checkinCustomerRange is 1000, and check-in outside the range and
         * editing are both allowed.
         */
        public int                      checkinCustomerRange=1000;
        public boolean                  allowCheckinEditing=true;
        public List<CompanyConfig>      companyConfigs  = new ArrayList<CompanyConfig>();
    }
}
