// Stand-in for the AR SDK's experience description (the SDK is not served): the fields the app reads.
package com.priralin.sdk;

public class COAExperienceInfo {

    public enum ExperienceType { MARKER, POSITIONAL, PRIRALIN_360 }

    public String id;
    public String title;
    public String subtitle;
    public String thumbnailUrl;
    public boolean draft;
    public boolean designedForFrontCamera;
    public ExperienceType type = ExperienceType.MARKER;
}
