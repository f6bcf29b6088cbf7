package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An element of RewardDetailWrapper.getCurrentTiers(); nothing reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentTier implements Serializable {
}
