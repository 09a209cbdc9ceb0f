package app.casting;

/**
 * Screen 7, between casting and the performance: the shared message box tells how the performance
 * is played. update() returns 1 to stay and 3 when the player goes on.
 */
public final class HelpScreen {

    GameCanvas game;

    public HelpScreen(GameCanvas game) {
        this.game = game;
        game.showMessage = true;
        game.message = "\u8868\u6f14\u5f00\u59cb\u540e\uff0c\u4f60\u548c\u642d\u6863\u8f6e\u6d41\u8bf4\u53f0\u8bcd\uff0c\u6309\u786e\u5b9a\u952e\u542c\u4e0b\u4e00\u53e5\uff1b\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\u3002\u6f14\u51fa\u7ed3\u675f\u540e\u573a\u5730\u652f\u4ed8\u6536\u5165\uff0c\u89c2\u4f17\u5173\u6ce8\u5ea6\u8ba1\u5165\u4eba\u6c14\u3002";
        game.setSoftKeys("\u7ee7\u7eed", "");
    }

    public final void releaseImages() {
    }

    public final byte update() {
        game.backGraphics.setColor(6697728);
        game.backGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (game.transitionState == 0 && (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true))) {
            game.hud.playSound((byte) 4, 1);
            game.showMessage = false;
            game.setSoftKeys("", "");
            return 3;
        }
        return 1;
    }
}
