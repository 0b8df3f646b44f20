package com.google.vr.sdk.proto;

import com.google.vr.sdk.deps.da;
import com.google.vr.sdk.deps.ed;
import com.google.vr.sdk.deps.ei;
import com.google.vr.sdk.deps.ej;
import com.google.vr.sdk.deps.ek;
import com.google.vr.sdk.deps.el;
import com.google.vr.sdk.deps.ep;
import com.google.vr.sdk.deps.fp;
import com.google.vr.sdk.deps.fw;

public final class Preferences {
  public static final class SafetyCylinderParams extends ed<SafetyCylinderParams, SafetyCylinderParams.Builder> implements SafetyCylinderParamsOrBuilder {
    private static final SafetyCylinderParams DEFAULT_INSTANCE = new SafetyCylinderParams();
    private static volatile fw<SafetyCylinderParams> PARSER;
    private float anchorWarningDistance_;
    private int bitField0_;
    private float collisionSphereRadius_;
    private float enterEventRadius_;
    private float exitEventRadius_;
    private el innerFogColor_ = ed.emptyFloatList();
    private float innerRadius_;
    private el outerFogColor_ = ed.emptyFloatList();
    private float outerRadius_;
    private boolean graphicsEnabled_ = true;

    public static final class Builder extends ed.a_2<SafetyCylinderParams, Builder> implements SafetyCylinderParamsOrBuilder {
      private Builder() {
        super(SafetyCylinderParams.DEFAULT_INSTANCE);
      }
    }

    static {
      ed.registerDefaultInstance(SafetyCylinderParams.class, DEFAULT_INSTANCE);
    }

    private SafetyCylinderParams() {
    }

    @Override
    protected final Object dynamicMethod(ed.d method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0:
          return (byte) 1;
        case 1:
          return null;
        case 2:
          return newMessageInfo(DEFAULT_INSTANCE, "\u0001\t\u0000\u0001\u0001\t\t\u0000\u0002\u0000\u0001\u0001\u0000\u0002\u0001\u0001\u0003\u0001\u0002\u0004\u0013\u0005\u0013\u0006\u0001\u0003\u0007\u0001\u0004\b\u0001\u0005\t\u0007\u0006", new Object[]{"bitField0_", "collisionSphereRadius_", "innerRadius_", "outerRadius_", "innerFogColor_", "outerFogColor_", "enterEventRadius_", "exitEventRadius_", "anchorWarningDistance_", "graphicsEnabled_"});
        case 3:
          return new SafetyCylinderParams();
        case 4:
          return new Builder();
        case 5:
          return DEFAULT_INSTANCE;
        case 6:
          fw<SafetyCylinderParams> parser = PARSER;
          if (parser == null) {
            synchronized (SafetyCylinderParams.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new da<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }

  public interface SafetyCylinderParamsOrBuilder extends fp {
  }

  public static final class DeveloperPrefs extends ed<DeveloperPrefs, DeveloperPrefs.Builder> implements DeveloperPrefsOrBuilder {
    private static final DeveloperPrefs DEFAULT_INSTANCE = new DeveloperPrefs();
    private static volatile fw<DeveloperPrefs> PARSER = null;
    private int bitField0_;
    private boolean captureEnabled_;
    private boolean dEPRECATEDGvrPlatformLibraryEnabled_;
    private boolean dEPRECATEDHeadTrackingServiceEnabled_;
    private boolean dEPRECATEDMotophoPatchEnabled_;
    private boolean developerLoggingEnabled_;
    private boolean forceUndistortedRendering_;
    private boolean frameTrackerEnabled_;
    private int motophoPatchMode_;
    private boolean openglKhrDebugEnabled_;
    private boolean performanceHudEnabled_;
    private boolean performanceLoggingActivated_;
    private boolean performanceMonitoringEnabled_;
    private PlayAreaSettings playAreaSettings_;
    private SafetyCylinderParams safetyCylinderParams_;
    private boolean sensorLoggingEnabled_;
    private TrackingConfigurationParams trackingConfigurationParams_;

    public enum MotophoPatchMode implements ei {
      NONE(0),
      VELOCITY(1),
      IMPULSE(2);
      
      private static final ej<MotophoPatchMode> internalValueMap = new ej<MotophoPatchMode>() {
      };
      private final int value;

      static final class MotophoPatchModeVerifier implements ek {
        static final ek INSTANCE = new MotophoPatchModeVerifier();

        private MotophoPatchModeVerifier() {
        }

        @Override
        public final boolean isInRange(int number) {
          return MotophoPatchMode.forNumber(number) != null;
        }
      }

      public static MotophoPatchMode forNumber(int value) {
        if (value == 0) {
          return NONE;
        }
        if (value == 1) {
          return VELOCITY;
        }
        if (value != 2) {
          return null;
        }
        return IMPULSE;
      }

      public static ek internalGetVerifier() {
        return MotophoPatchModeVerifier.INSTANCE;
      }

      private MotophoPatchMode(int value) {
        this.value = value;
      }

      @Override
      public final int getNumber() {
        return this.value;
      }
    }

    public static final class Builder extends ed.a_2<DeveloperPrefs, Builder> implements DeveloperPrefsOrBuilder {
      private Builder() {
        super(DeveloperPrefs.DEFAULT_INSTANCE);
      }
    }

    static {
      ed.registerDefaultInstance(DeveloperPrefs.class, DEFAULT_INSTANCE);
    }

    private DeveloperPrefs() {
    }

    @Override
    protected final Object dynamicMethod(ed.d method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0:
          return (byte) 1;
        case 1:
          return null;
        case 2:
          Object[] objArr = new Object[18];
          objArr[0] = "bitField0_";
          objArr[1] = "performanceMonitoringEnabled_";
          objArr[2] = "sensorLoggingEnabled_";
          objArr[3] = "dEPRECATEDMotophoPatchEnabled_";
          objArr[4] = "developerLoggingEnabled_";
          objArr[5] = "forceUndistortedRendering_";
          objArr[6] = "performanceHudEnabled_";
          objArr[7] = "dEPRECATEDGvrPlatformLibraryEnabled_";
          objArr[8] = "dEPRECATEDHeadTrackingServiceEnabled_";
          objArr[9] = "captureEnabled_";
          objArr[10] = "safetyCylinderParams_";
          objArr[11] = "frameTrackerEnabled_";
          objArr[12] = "motophoPatchMode_";
          objArr[13] = MotophoPatchMode.internalGetVerifier();
          objArr[14] = "performanceLoggingActivated_";
          objArr[15] = "openglKhrDebugEnabled_";
          objArr[16] = "trackingConfigurationParams_";
          objArr[17] = "playAreaSettings_";
          return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0010\u0000\u0001\u0001\u0010\u0010\u0000\u0000\u0000\u0001\u0007\u0000\u0002\u0007\u0001\u0003\u0007\u0002\u0004\u0007\u0003\u0005\u0007\u0004\u0006\u0007\u0005\u0007\u0007\u0006\b\u0007\u0007\t\u0007\b\n\t\t\u000b\u0007\n\f\f\u000b\r\u0007\f\u000e\u0007\r\u000f\t\u000e\u0010\t\u000f", objArr);
        case 3:
          return new DeveloperPrefs();
        case 4:
          return new Builder();
        case 5:
          return DEFAULT_INSTANCE;
        case 6:
          fw<DeveloperPrefs> parser = PARSER;
          if (parser == null) {
            synchronized (DeveloperPrefs.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new da<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }

  public interface DeveloperPrefsOrBuilder extends fp {
  }

  public static final class RadialPlayAreaSettings extends ed<RadialPlayAreaSettings, RadialPlayAreaSettings.Builder> implements RadialPlayAreaSettingsOrBuilder {
    private static final RadialPlayAreaSettings DEFAULT_INSTANCE = new RadialPlayAreaSettings();
    private static volatile fw<RadialPlayAreaSettings> PARSER;
    private int bitField0_;
    private float radius_;

    public static final class Builder extends ed.a_2<RadialPlayAreaSettings, Builder> implements RadialPlayAreaSettingsOrBuilder {
      private Builder() {
        super(RadialPlayAreaSettings.DEFAULT_INSTANCE);
      }
    }

    static {
      ed.registerDefaultInstance(RadialPlayAreaSettings.class, DEFAULT_INSTANCE);
    }

    private RadialPlayAreaSettings() {
    }

    @Override
    protected final Object dynamicMethod(ed.d method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0:
          return (byte) 1;
        case 1:
          return null;
        case 2:
          return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0001\u0000", new Object[]{"bitField0_", "radius_"});
        case 3:
          return new RadialPlayAreaSettings();
        case 4:
          return new Builder();
        case 5:
          return DEFAULT_INSTANCE;
        case 6:
          fw<RadialPlayAreaSettings> parser = PARSER;
          if (parser == null) {
            synchronized (RadialPlayAreaSettings.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new da<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }

  public interface RadialPlayAreaSettingsOrBuilder extends fp {
  }

  public static final class PlayAreaSettings extends ed<PlayAreaSettings, PlayAreaSettings.Builder> implements PlayAreaSettingsOrBuilder {
    private static final PlayAreaSettings DEFAULT_INSTANCE = new PlayAreaSettings();
    private static volatile fw<PlayAreaSettings> PARSER;
    private ep<String> anchorIds_ = ed.emptyProtobufList();
    private int bitField0_;
    private int playAreaType_;
    private RadialPlayAreaSettings radialPlayArea_;

    public static final class Builder extends ed.a_2<PlayAreaSettings, Builder> implements PlayAreaSettingsOrBuilder {
      private Builder() {
        super(PlayAreaSettings.DEFAULT_INSTANCE);
      }
    }

    static {
      ed.registerDefaultInstance(PlayAreaSettings.class, DEFAULT_INSTANCE);
    }

    private PlayAreaSettings() {
    }

    @Override
    protected final Object dynamicMethod(ed.d method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0:
          return (byte) 1;
        case 1:
          return null;
        case 2:
          Object[] objArr = new Object[5];
          objArr[0] = "bitField0_";
          objArr[1] = "anchorIds_";
          objArr[2] = "playAreaType_";
          objArr[3] = PlayAreaType.internalGetVerifier();
          objArr[4] = "radialPlayArea_";
          return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u001a\u0002\f\u0000\u0003\t\u0001", objArr);
        case 3:
          return new PlayAreaSettings();
        case 4:
          return new Builder();
        case 5:
          return DEFAULT_INSTANCE;
        case 6:
          fw<PlayAreaSettings> parser = PARSER;
          if (parser == null) {
            synchronized (PlayAreaSettings.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new da<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }

    public static fw<PlayAreaSettings> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface PlayAreaSettingsOrBuilder extends fp {
  }

  public static final class TrackingConfigurationParams extends ed<TrackingConfigurationParams, TrackingConfigurationParams.Builder> implements TrackingConfigurationParamsOrBuilder {
    private static final TrackingConfigurationParams DEFAULT_INSTANCE = new TrackingConfigurationParams();
    private static volatile fw<TrackingConfigurationParams> PARSER;
    private int bitField0_;
    private int controllerConfigType_;

    public static final class Builder extends ed.a_2<TrackingConfigurationParams, Builder> implements TrackingConfigurationParamsOrBuilder {
      private Builder() {
        super(TrackingConfigurationParams.DEFAULT_INSTANCE);
      }
    }

    static {
      ed.registerDefaultInstance(TrackingConfigurationParams.class, DEFAULT_INSTANCE);
    }

    private TrackingConfigurationParams() {
    }

    @Override
    protected final Object dynamicMethod(ed.d method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0:
          return (byte) 1;
        case 1:
          return null;
        case 2:
          return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f\u0000", new Object[]{"bitField0_", "controllerConfigType_", ControllerConfigurationType.internalGetVerifier()});
        case 3:
          return new TrackingConfigurationParams();
        case 4:
          return new Builder();
        case 5:
          return DEFAULT_INSTANCE;
        case 6:
          fw<TrackingConfigurationParams> parser = PARSER;
          if (parser == null) {
            synchronized (TrackingConfigurationParams.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new da<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }

  public interface TrackingConfigurationParamsOrBuilder extends fp {
  }

  public enum PlayAreaType implements ei {
    GVR_PLAY_AREA_TYPE_NOT_SET(0),
    GVR_PLAY_AREA_TYPE_RADIAL(1);
    
    private static final ej<PlayAreaType> internalValueMap = new ej<PlayAreaType>() {
    };
    private final int value;

    static final class PlayAreaTypeVerifier implements ek {
      static final ek INSTANCE = new PlayAreaTypeVerifier();

      private PlayAreaTypeVerifier() {
      }

      @Override
      public final boolean isInRange(int number) {
        return PlayAreaType.forNumber(number) != null;
      }
    }

    public static PlayAreaType forNumber(int value) {
      if (value == 0) {
        return GVR_PLAY_AREA_TYPE_NOT_SET;
      }
      if (value != 1) {
        return null;
      }
      return GVR_PLAY_AREA_TYPE_RADIAL;
    }

    public static ek internalGetVerifier() {
      return PlayAreaTypeVerifier.INSTANCE;
    }

    private PlayAreaType(int value) {
      this.value = value;
    }

    @Override
    public final int getNumber() {
      return this.value;
    }
  }

  public enum ControllerConfigurationType implements ei {
    GVR_CONTROLLER_CONFIGURATION_UNKNOWN(0),
    GVR_CONTROLLER_CONFIGURATION_UNSUPPORTED(1),
    GVR_CONTROLLER_CONFIGURATION_3DOF_1(2),
    GVR_CONTROLLER_CONFIGURATION_6DOF_2(3);
    
    private static final ej<ControllerConfigurationType> internalValueMap = new ej<ControllerConfigurationType>() {
    };
    private final int value;

    static final class ControllerConfigurationTypeVerifier implements ek {
      static final ek INSTANCE = new ControllerConfigurationTypeVerifier();

      private ControllerConfigurationTypeVerifier() {
      }

      @Override
      public final boolean isInRange(int number) {
        return ControllerConfigurationType.forNumber(number) != null;
      }
    }

    public static ControllerConfigurationType forNumber(int value) {
      if (value == 0) {
        return GVR_CONTROLLER_CONFIGURATION_UNKNOWN;
      }
      if (value == 1) {
        return GVR_CONTROLLER_CONFIGURATION_UNSUPPORTED;
      }
      if (value != 2) {
        if (value != 3) {
          return null;
        }
        return GVR_CONTROLLER_CONFIGURATION_6DOF_2;
      }
      return GVR_CONTROLLER_CONFIGURATION_3DOF_1;
    }

    public static ek internalGetVerifier() {
      return ControllerConfigurationTypeVerifier.INSTANCE;
    }

    private ControllerConfigurationType(int value) {
      this.value = value;
    }

    @Override
    public final int getNumber() {
      return this.value;
    }
  }
}
