/*
 * Contract for objects whose setup call installs button behavior; MainButtonManager implements it.
 */
package jp.draralor.kikaku.jorudanstyle.common.mainbutton;

public interface MainButtonManagerInterface {

    public void setup();
}
