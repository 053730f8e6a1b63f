/*
 * Groups a list of FloatConfigBean, a long floatsSynTime and seven separate FeatureKey fields
 * rather than an array.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.ArrayList;

public class NoActionBean {
    public ArrayList<FloatConfigBean> floats;
    public long floatsSynTime;
    public FeatureKey featureKey1;
    public FeatureKey featureKey2;
    public FeatureKey featureKey3;
    public FeatureKey featureKey4;
    public FeatureKey featureKey5;
    public FeatureKey featureKey6;
    public FeatureKey featureKey7;


}
