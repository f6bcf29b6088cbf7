/*
 * Jackson model of a dining option: an id, a nested dining type and a third-party URL.
 * DineInItemAdapter reads getDiningType().getName() to pick each row's label.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiningOption implements Serializable {
    private Integer diningOptionId;
    private DiningType diningType;
    private String thirdPartyURL;

    public Integer getDiningOptionId() {
        return diningOptionId;
    }

    public void setDiningOptionId(Integer diningOptionId) {
        this.diningOptionId = diningOptionId;
    }

    public DiningType getDiningType() {
        return diningType;
    }

    public void setDiningType(DiningType diningType) {
        this.diningType = diningType;
    }

    public String getThirdPartyURL() {
        return thirdPartyURL;
    }

    public void setThirdPartyURL(String thirdPartyURL) {
        this.thirdPartyURL = thirdPartyURL;
    }

    /**
     * In the JSON the dining type is an object with a name field, not a bare string. The class is
     * static so Jackson can create it without an outer DiningOption.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DiningType implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
