package app.tables;

import javax.microedition.lcdui.Font;

/**
 * Static tables read by the game. stageConfigs, rentPrices, fundGoals and venueNames have five
 * entries each. SaveData.reset reads column 10 of all five stageConfigs rows, so every row needs
 * at least 11 values.
 */
public final class GameData {
    // This class contains all the static game data

    // Color tables
    public static final int[] accentColors = { 16776955, 16758019 };

    // Border data
    public static final byte[] borderPadding = { 8, 8, 8, 8 };
    public static final byte[] textPadding = { 8, 8, 8, 8 };

    // UI configuration
    static int screenHeight = 0;
    /**
     * These are zero until assigned. Layout code that divides or subtracts them gets zero or
     * negative sizes before then.
     */
    static int screenWidth = 0;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int fontHeight;

    static {
        // font is already set here because its declaration comes before this block in the source.
        // Moving the declaration below the block would leave font null at this point.
        fontHeight = font.getHeight();
    }

    // Menu data
    public static final String[] menuItems = { "继续", "设置", "退出" };

    // Stage configurations
    public static final int[][] stageConfigs = {
        { 66, 67, 24, 17, 0, 0, 1200, 1800, 1, 1, 0 },
        { 107, 52, 24, 12, 10, 1500, 2000, 2600, 1, 1, 1 },
        { 66, 121, 27, 18, 25, 1700, 2100, 2900, 1, 2, 2 },
        { 126, 125, 24, 16, 45, 1900, 2200, 2900, 1, 3, 2 },
        { 20, 48, 27, 20, 70, 2100, 2580, 3200, 1, 4, 3 }
    };

    public static final int[] rentPrices = { 200, 400, 700, 1000, 1300 };
    public static final int[] fundGoals = { 400, 700, 1000, 1200, 1500 };
    public static final String[] venueNames = {
        "随缘茶社", "吉庆楼", "景福轩", "老荣昌", "天桥剧院"
    };

    // Performer data
    public static final String[] performerNames = { "于世海", "马荣康", "邹淘" };
    /**
     * The row index is the performer choice. Column 0 is the minimum popularity and column 1 is the
     * cash charged. ActorChooser's requirement text repeats these numbers, so change both together.
     */
    public static final int[][] performerCosts = {
        { 0, 200 }, { 20, 400 }, { 30, 700 }
    };

    // Event messages
    public static final String[][] eventMessages = {
        {
            "本周天气：持续晴好\n%name%门前人来人往，视野内未发现城管人员的踪影",
            "宣传活动很成功，成功吸引到大量观众\n观众关注度：%NN%",
            "宣传太过投入，被突然出现的城管队员抓个正着，宣传失败"
        },
        {
            "本周天气：持续晴好\n%name%门前人流涌动，街角处有两个臂带袖章的人",
            "宣传活动成功，成功吸引到大量观众\n观众关注度：%NN%",
            "太糟糕拉，原来带袖章的人是城管队员，宣传失败"
        },
        {
            "本周天气：常有大风\n虽然路上风很大，但是%name%门前依然有不少的行人",
            "宣传活动成功，吸引到较多观众\n观众关注度：%NN%",
            "一不小心，传单让大风吹跑拉，太倒霉啦"
        },
        {
            "本周天气：阴雨绵绵\n天气糟糕，%name%门前的行人明显少了很多",
            "经过你不懈的努力，也吸引到了部分的观众\n观众关注度:%NN%",
            "天气实在是太糟糕了，宣传活动没办法展开"
        }
    };

    /**
     * Four entries, as many as eventMessages has rows.
     */
    public static final int[] slotCounts = { 3, 3, 2, 1 };
}
