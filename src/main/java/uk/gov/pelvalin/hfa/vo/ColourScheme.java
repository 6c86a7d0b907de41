/*
 * Holds the app's colour palette and logo URLs, read from XML attributes. Each colour is kept as a
 * hex string and converted to an Android ARGB int on every getter call. The control colours are
 * fixed constants and are not read from XML. getLogoUrl picks a logo size from the default
 * display's smaller dimension, which it looks up through the application's window service.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.hfa.App;

/**
 * strict=false lets the XML carry attributes this class doesn't declare without failing the read.
 */
@Root(strict=false)
public class ColourScheme {
    /**
     * Each colour field holds an 8-digit hex string such as "FF336699". None of the colour
     * attributes set required=false, so a missing one makes the read fail.
     */
    @Attribute(name = "fg")
    private String fg;

    @Attribute(name = "bg")
    private String bg;

    @Attribute(name = "hr")
    private String hr;

    @Attribute(name = "splashBg")
    private String splashBg;

    @Attribute(name = "splashFg")
    private String splashFg;

    @Attribute(name = "homeBg")
    private String homeBg;

    @Attribute(name = "homeFg")
    private String homeFg;

    @Attribute(name = "homeHeadBg")
    private String homeHeadBg;

    @Attribute(name = "homeHeadFg")
    private String homeHeadFg;

    @Attribute(name = "homeBtnBrd")
    private String homeBtnBrd;

    @Attribute(name = "homeBtnBg")
    private String homeBtnBg;

    @Attribute(name = "homeHeadHr")
    private String homeHeadHr;

    @Attribute(name = "homeFootBg")
    private String homeFootBg;

    @Attribute(name = "homeFootFg")
    private String homeFootFg;

    @Attribute(name = "subHeadBg")
    private String subHeadBg;

    @Attribute(name = "subHeadFg")
    private String subHeadFg;

    @Attribute(name = "listSep")
    private String listSep;

    @Attribute(name = "headBg")
    private String headBg;

    @Attribute(name = "headFg")
    private String headFg;

    /**
     * The logo attributes are optional, so getLogoUrl returns null for any size the XML left out.
     */
    @Attribute(required = false, name = "logoS")
    private String logoS;

    @Attribute(required = false, name = "logoM")
    private String logoM;

    @Attribute(required = false, name = "logoL")
    private String logoL;

    @Attribute(required = false, name = "logoXL")
    private String logoXL;

    /**
     * Parsing as a long and casting keeps the low 32 bits. So "FF000000" (4278190080) becomes
     * -16777216, the negative int Android uses for opaque black, which Integer.parseInt would
     * reject. A null or non-hex string throws NumberFormatException.
     */
    public int getFg() { return (int) Long.parseLong(fg, 16); }
    /**
     * The mask leaves RGB unchanged and caps the alpha byte at D0. An opaque FF foreground becomes
     * about 82% opaque (208/255), while an alpha of 80 stays 80 because 80 & D0 = 80.
     */
    public int getSecondaryFg() { return getFg() & 0xD0FFFFFF; }
    public int getBg() { return (int) Long.parseLong(bg, 16); }
    public int getHr() { return (int) Long.parseLong(hr, 16); }

    public int getSplashBg() { return (int) Long.parseLong(splashBg, 16); }
    public int getSplashFg() { return (int) Long.parseLong(splashFg, 16); }

    public int getHomeFg() { return (int) Long.parseLong(homeFg, 16); }
    public int getHomeBg() { return (int) Long.parseLong(homeBg, 16); }
    public int getHomeHeadBg() { return (int) Long.parseLong(homeHeadBg, 16); }
    public int getHomeHeadFg() { return (int) Long.parseLong(homeHeadFg, 16); }
    public int getHomeBtnBrd() { return (int) Long.parseLong(homeBtnBrd, 16); }
    public int getHomeBtnBg() { return (int) Long.parseLong(homeBtnBg, 16); }
    public int getHomeHeadHr() { return (int) Long.parseLong(homeHeadHr, 16); }
    public int getHomeFootBg() { return (int) Long.parseLong(homeFootBg, 16); }
    public int getHomeFootFg() { return (int) Long.parseLong(homeFootFg, 16); }

    public int getSubHeadBg() { return (int) Long.parseLong(subHeadBg, 16); }
    public int getSubHeadFg() { return (int) Long.parseLong(subHeadFg, 16); }

    public int getListSep() { return (int) Long.parseLong(listSep, 16); }

    public int getHeadBg() { return (int) Long.parseLong(headBg, 16); }
    public int getHeadFg() { return (int) Long.parseLong(headFg, 16); }

    /**
     * Control colours are constant black on white, whatever the XML holds.
     */
    public int getControlBg() { return Color.BLACK; }
    public int getControlFg() { return Color.WHITE; }

    public String getLogoUrl() {
        WindowManager wm = (WindowManager) App.getApp().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Taking the smaller of width and height keeps the choice the same in either orientation.
        int minDimension = Math.min(display.getWidth(), display.getHeight());

        // A 480x800 display gives 480 and picks logoXL. A 320x480 display gives 320, which is not
        // over 320 but is over 240, so it picks logoL. A 240x320 display falls through to logoM.
        if (minDimension>320) {
            return logoXL;
        }

        if (minDimension>240) {
            return logoL;
        }

        return logoM;
    }
}
