/*
 * Stand-in for Supersonic's placement: name and reward given by the test.
 */
package com.supersonic.mediationsdk.model;

/**
 * Holds a placement's name and reward exactly as constructed.
 */
public class Placement {
    private final String placementName, rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() { return placementName; }
    public String getRewardName() { return rewardName; }
    public int getRewardAmount() { return rewardAmount; }
}
