/*
 * Supplies three boolean switches; PenManager.start reads scanForNewPen and autoDiscover once,
 * then its state changes use those stored values.
 */
package com.milador.live.penaccess.client;

public interface ISettings {
    public boolean scanForNewPen();
    public boolean enableDP201();
    public boolean autoDiscover();
}
