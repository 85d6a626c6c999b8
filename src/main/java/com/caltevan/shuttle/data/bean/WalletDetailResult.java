/*
 * Wallet detail for a month: a month total plus a list of day groups, each holding its day total
 * and that day's individual entries, all as strings.
 */
package com.caltevan.shuttle.data.bean;

import java.util.List;

/**
 * 钱包详情月份数据
 */
public class WalletDetailResult {

    /**
     * One wallet entry within a day: completion time, day, description and price.
     */
    public class DetailDay {
        private String completedAt;
        private String day;
        private String des;
        private String price;

        public String getDes() {
            return des;
        }

        public String getDay() {
            return day;
        }

        public String getCompletedAt() {
            return completedAt;
        }

        public String getPrice() {
            return price;
        }
    }


    /**
     * One element of monthDetails, holding a single day, its total and the entries of that day.
     */
    public class DetailMonth {
        private String day;
        private List<DetailDay> dayDetails;
        private String dayTotalPrice;

        public String getDay() {
            return day;
        }

        public String getDayTotalPrice() {
            return dayTotalPrice;
        }

        public List<DetailDay> getDayDetails() {
            return dayDetails;
        }
    }

    private String monthTotalPrice;
    private List<DetailMonth> monthDetails;

    public String getMonthTotalPrice() {
        return monthTotalPrice;
    }

    public List<DetailMonth> getMonthDetails() {
        return monthDetails;
    }
}
