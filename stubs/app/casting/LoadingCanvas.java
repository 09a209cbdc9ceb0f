package app.casting;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the third-party SMS billing screen. It sends no message and never charges: start()
 * answers unpaid (state 2), the screen says that no payment was made, and any key or tap hands
 * back through midlet.finishLoading(). States 1 and 3 are the paid answers; only a test's own call
 * to setState() gives one.
 */
public class LoadingCanvas extends Canvas {

    public byte state;
    nurturanceMID midlet;
    String product;
    String code;

    public LoadingCanvas(nurturanceMID midlet, String product, String code) {
        this.midlet = midlet;
        this.product = product;
        this.code = code;
        setFullScreenMode(true);
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void start() {
        setState((byte) 2);
        repaint();
    }

    public void release() {
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        g.drawString("\u672a\u4ed8\u6b3e\uff0c\u5145\u503c\u672a\u5b8c\u6210", getWidth() / 2, getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", getWidth() / 2, getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        midlet.finishLoading();
    }

    protected void pointerPressed(int x, int y) {
        midlet.finishLoading();
    }
}
