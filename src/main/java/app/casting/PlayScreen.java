package app.casting;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tables.TransitionTables;

/**
 * Screen 3, the performance of one piece of TransitionTables.transitions with the chosen partner.
 * Each row {speaker, text, type, -, next row} types its line out in the footer beside the speaker;
 * confirm moves to the next row, and a row of type 5 ends the piece. The result is then applied
 * and shown, and confirm returns 4 to the map. update() returns 1 to stay and 2 from the pause
 * menu's exit.
 */
public final class PlayScreen {

    GameCanvas game;
    int[][] rows;
    int row;
    /**
     * speakerImages[0] is the player's figure, speakerImages[1] the partner's picture.
     */
    Image[] speakerImages = new Image[2];
    Vector lines;
    int firstLine;
    int typed;
    boolean typingDone;
    boolean ended;
    boolean soundMenuOpen;

    public PlayScreen(GameCanvas game, int partner, int piece) {
        this.game = game;
        this.rows = TransitionTables.transitions[piece];
        game.loadResource("piece" + piece);
        try {
            speakerImages[0] = Image.createImage("/res/people/people.png");
            speakerImages[1] = Image.createImage("/res/choose/0" + (partner + 1) + ".png");
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        game.setSoftKeys("", "菜单");
        startRow(0);
    }

    public final void releaseImages() {
        speakerImages[0] = null;
        speakerImages[1] = null;
        System.gc();
    }

    /**
     * A row outside the table, or one of type 5, ends the piece; any other row's line is wrapped
     * beside its speaker and typed from the start.
     */
    private void startRow(int index) {
        if (index >= rows.length || rows[index][2] == 5) {
            endPiece();
            return;
        }
        row = index;
        lines = DrawUtil.wrapText(game.readString(rows[row][1]), GameData.font, GameData.screenWidth - speakerImages[rows[row][0]].getWidth() - GameData.boxInsets[3] - 14, " ,:");
        firstLine = 0;
        typed = 0;
        typingDone = false;
    }

    /**
     * The venue under play pays its reward, its audience tally is added to reputation and the week
     * advances.
     */
    private void endPiece() {
        ended = true;
        int reward = GameData.rewards[game.venueIndex];
        int audience = game.profile.stats[game.venueIndex][1];
        game.profile.savedCash += reward;
        game.profile.reputation += audience;
        game.profile.day++;
        game.showMessage = true;
        game.message = "演出结束！" + GameData.venueNames[game.venueIndex] + "支付收入 " + reward + " 元，人气增加 " + audience + "。";
        game.setSoftKeys("继续", "");
    }

    private void paint() {
        Graphics g = game.backGraphics;
        g.setColor(6697728);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        game.drawPanel(g, game.frame1, 0, GameData.screenHeight - game.footerHeight, GameData.screenWidth, game.footerHeight, 16777215);
        if (!ended) {
            Image speaker = speakerImages[rows[row][0]];
            g.drawImage(speaker, 0, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(2236962);
            // The page's lines are shown up to typed characters in all.
            int left = typed;
            for (int line = 0; line < GameData.linesPerPage && firstLine + line < lines.size(); line++) {
                String text = (String) lines.elementAt(firstLine + line);
                g.drawString(text.substring(0, Math.min(left, text.length())), speaker.getWidth(), GameData.screenHeight - game.footerHeight + GameData.barInsets[0] + line * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
                left -= Math.min(left, text.length());
            }
            if (!typingDone && !game.pendingPause) {
                typed++;
                typingDone = left > 0;
            }
        }
        if (game.pendingPause && !ended) {
            game.drawSlideMenu(1);
            if (soundMenuOpen) {
                String text = "声音设置: < " + (game.profile.soundOn ? "开" : "关") + " > ";
                int boxWidth = GameData.font.stringWidth(text) + GameData.boxInsets[2] + GameData.boxInsets[3];
                int boxHeight = GameData.fontHeight + GameData.boxInsets[0] + GameData.boxInsets[1];
                game.drawPanel(g, game.frame1, GameData.screenWidth - boxWidth >> 1, GameData.screenHeight - boxHeight >> 1, boxWidth, boxHeight, GameData.colors[0]);
                g.setColor(2236962);
                g.drawString(text, GameData.screenWidth >> 1, GameData.screenHeight - GameData.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // The menu slides in afresh at its first item each time it opens.
            game.menuSlide = 0;
            game.cursorIndex = 0;
        }
    }

    private boolean confirmed() {
        return game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true);
    }

    public final byte update() {
        paint();
        if (game.transitionState != 0) {
            return 1;
        }
        if (ended) {
            if (confirmed()) {
                game.hud.playSound((byte) 4, 1);
                // A pause set while the result was up does not carry over onto the map.
                game.pendingPause = false;
                game.showMessage = false;
                game.setSoftKeys("", "");
                return 4;
            }
            return 1;
        }
        if (game.pendingPause) {
            if (soundMenuOpen) {
                if (game.checkKey(262144, true) || confirmed()) {
                    soundMenuOpen = false;
                    game.hud.playSound((byte) 4, 1);
                } else if (game.checkKey(2048, true) || game.checkKey(16, true) || game.checkKey(8192, true) || game.checkKey(64, true)) {
                    game.profile.soundOn = !game.profile.soundOn;
                    game.hud.playSound((byte) 3, 1);
                }
                return 1;
            }
            if (game.checkKey(1024, true) || game.checkKey(4, true)) {
                game.cursorIndex = (game.cursorIndex + GameData.menuLabels.length - 1) % GameData.menuLabels.length;
                game.hud.playSound((byte) 3, 1);
            } else if (game.checkKey(16384, true) || game.checkKey(256, true)) {
                game.cursorIndex = (game.cursorIndex + 1) % GameData.menuLabels.length;
                game.hud.playSound((byte) 3, 1);
            } else if (confirmed()) {
                game.hud.playSound((byte) 4, 1);
                if (game.cursorIndex == 1) {
                    soundMenuOpen = true;
                } else {
                    game.pendingPause = false;
                    if (game.cursorIndex == 2) {
                        game.setSoftKeys("", "");
                        return 2;
                    }
                }
            }
        } else if (typingDone && confirmed()) {
            if (firstLine + GameData.linesPerPage < lines.size()) {
                firstLine += GameData.linesPerPage;
                typed = 0;
                typingDone = false;
            } else {
                startRow(rows[row][4]);
            }
        }
        if (game.checkKey(262144, true)) {
            game.pendingPause = !game.pendingPause;
        }
        return 1;
    }
}
