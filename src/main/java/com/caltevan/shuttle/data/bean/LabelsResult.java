package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.BooleanType;

import java.util.List;

/**
 * 评价标签, as sent in an order detail's labelInfo.
 */
public class LabelsResult {

    /**
     * The tag sets, and isMsg: whether a text comment may be added.
     */
    public static class LabelData {
        private BooleanType isMsg;
        private List<Labels> labelsDtos;

        public BooleanType getIsMsg() {
            return isMsg;
        }

        public List<Labels> getLabelsDtos() {
            return labelsDtos;
        }
    }

    /**
     * The tags of one star level, joined by "|".
     */
    public static class Labels {
        private String level;
        private String labels;

        public String getLevel() {
            return level;
        }

        public String getLabels() {
            return labels;
        }
    }
}
