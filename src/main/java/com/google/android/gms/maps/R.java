package com.google.android.gms.maps;

public final class R
{
  private R()
  {
  }

  public static final class attr
  {
    public static final int ambientEnabled = 2130837505;

    public static final int cameraBearing = 2130837507;

    public static final int cameraMaxZoomPreference = 2130837508;

    public static final int cameraMinZoomPreference = 2130837509;

    public static final int cameraTargetLat = 2130837510;

    public static final int cameraTargetLng = 2130837511;

    public static final int cameraTilt = 2130837512;

    public static final int cameraZoom = 2130837513;

    public static final int latLngBoundsNorthEastLatitude = 2130837528;

    public static final int latLngBoundsNorthEastLongitude = 2130837529;

    public static final int latLngBoundsSouthWestLatitude = 2130837530;

    public static final int latLngBoundsSouthWestLongitude = 2130837531;

    public static final int liteMode = 2130837532;

    public static final int mapType = 2130837533;

    public static final int uiCompass = 2130837536;

    public static final int uiMapToolbar = 2130837537;

    public static final int uiRotateGestures = 2130837538;

    public static final int uiScrollGestures = 2130837539;

    public static final int uiScrollGesturesDuringRotateOrZoom = 2130837540;

    public static final int uiTiltGestures = 2130837541;

    public static final int uiZoomControls = 2130837542;

    public static final int uiZoomGestures = 2130837543;

    public static final int useViewLifecycle = 2130837544;

    public static final int zOrderOnTop = 2130837545;

    private attr()
    {
    }
  }

  public static final class id
  {
    public static final int hybrid = 2131099714;

    public static final int none = 2131099750;

    public static final int normal = 2131099751;

    public static final int satellite = 2131099767;

    public static final int terrain = 2131099786;

    private id()
    {
    }
  }

  public static final class styleable
  {
    public static final int[] MapAttrs = { 2130837505, 2130837507, 2130837508, 2130837509, 2130837510, 2130837511, 2130837512, 2130837513, 2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837536, 2130837537, 2130837538, 2130837539, 2130837540, 2130837541, 2130837542, 2130837543, 2130837544, 2130837545 };
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraMaxZoomPreference = 2;
    public static final int MapAttrs_cameraMinZoomPreference = 3;
    public static final int MapAttrs_cameraTargetLat = 4;
    public static final int MapAttrs_cameraTargetLng = 5;
    public static final int MapAttrs_cameraTilt = 6;
    public static final int MapAttrs_cameraZoom = 7;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
    public static final int MapAttrs_liteMode = 12;
    public static final int MapAttrs_mapType = 13;
    public static final int MapAttrs_uiCompass = 14;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 16;
    public static final int MapAttrs_uiScrollGestures = 17;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
    public static final int MapAttrs_uiTiltGestures = 19;
    public static final int MapAttrs_uiZoomControls = 20;
    public static final int MapAttrs_uiZoomGestures = 21;
    public static final int MapAttrs_useViewLifecycle = 22;
    public static final int MapAttrs_zOrderOnTop = 23;

    private styleable()
    {
    }
  }
}
