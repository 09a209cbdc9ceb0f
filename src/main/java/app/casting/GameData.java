/*
 * Holds static screen metrics, a small system font and lookup tables that screens read by index.
 * ActorCastScreen takes screenWidth, screenHeight, fontHeight, boxInsets, personNames and tiers
 * from here. The other tables are plain data indexed by venue, option or event group.
 */
package app.casting;

import javax.microedition.lcdui.Font;

public final class GameData
{
  // 尺寸与字体
  static int screenWidth, screenHeight;
  /**
   * The font and fontHeight are fixed once at class load; ActorCastScreen centres its prompt
   * vertically with fontHeight.
   */
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static int fontHeight = font.getHeight();

  /**
   * Five rows of eleven values each, as many rows as venueNames, prices and rewards have entries.
   */
  public static final int[][] venueData = {
    {193, 226, 24, 12, 0, 0, 1200, 1500, 1, 1, 0},
    {30, 117, 24, 12, 10, 1500, 2000, 2600, 1, 1, 1},
    {98, 171, 27, 18, 25, 1700, 2100, 2900, 1, 2, 2},
    {175, 78, 24, 16, 45, 1900, 2200, 2900, 1, 3, 2},
    {59, 63, 27, 20, 70, 2100, 2580, 3200, 1, 4, 3}
  };

  public static final String[] menuLabels = new String[]{ "\u7ee7\u7eed", "\u8bbe\u7f6e", "\u9000\u51fa" };
  public static final byte[] barInsets = { 8, 8, 15, 15 };
  /**
   * ActorCastScreen reads index 3 when it centres its prompt horizontally.
   */
  public static final byte[] boxInsets = { 8, 8, 8, 8 };
  /**
   * Not final, unlike the tables around it, so it can be changed at run time.
   */
  public static byte linesPerPage = 2;

  public static final int[] prices = new int[]{200, 400, 700, 1000, 1300};
  public static final int[] rewards = new int[]{400, 700, 1000, 1200, 1500};
  public static final String[] venueNames = new String[]{"\u968f\u7f18\u8336\u793e", "\u5409\u5e86\u697c", "\u666f\u798f\u8f69", "\u8001\u8363\u660c", "\u5929\u6865\u5267\u9662"};
  /**
   * Three names, indexed like the cast options in ActorCastScreen.
   */
  public static final String[] personNames = new String[]{"\u4e8e\u4e16\u6d77", "\u9a6c\u8363\u5eb7", "\u90b9\u6dd8"};
  public static final int[] colors = new int[]{16776955, 16758019};
  /**
   * One row per cast option, indexed by selected: column 0 is the minimum reputation and column 1
   * is the fee taken from savedCash.
   */
  public static final int[][] tiers = new int[][]{{0, 200}, {20, 400}, {30, 700}};

   /**
    * Four groups of three texts each; the strings carry the placeholders %name% and %NN% and
    * embedded newlines.
    */
   public static final String[][] eventTexts = new String[][]{
    {
       "\u672c\u5468\u5929\u6c14\uff1a\u6301\u7eed\u6674\u597d\n%name%\u95e8\u524d\u4eba\u6765\u4eba\u5f80\uff0c\u89c6\u91ce\u5185\u672a\u53d1\u73b0\u57ce\u7ba1\u4eba\u5458\u7684\u8e2a\u5f71",
       "\u5ba3\u4f20\u6d3b\u52a8\u5f88\u6210\u529f\uff0c\u6210\u529f\u5438\u5f15\u5230\u5927\u91cf\u89c2\u4f17\n\u89c2\u4f17\u5173\u6ce8\u5ea6\uff1a%NN%",
       "\u5ba3\u4f20\u592a\u8fc7\u6295\u5165\uff0c\u88ab\u7a81\u7136\u51fa\u73b0\u7684\u57ce\u7ba1\u961f\u5458\u6293\u4e2a\u6b63\u7740\uff0c\u5ba3\u4f20\u5931\u8d25"
    },
    {
       "\u672c\u5468\u5929\u6c14\uff1a\u6301\u7eed\u6674\u597d\n%name%\u95e8\u524d\u4eba\u6d41\u6d8c\u52a8\uff0c\u8857\u89d2\u5904\u6709\u4e24\u4e2a\u81c2\u5e26\u8896\u7ae0\u7684\u4eba",
       "\u5ba3\u4f20\u6d3b\u52a8\u6210\u529f\uff0c\u6210\u529f\u5438\u5f15\u5230\u5927\u91cf\u89c2\u4f17\n\u89c2\u4f17\u5173\u6ce8\u5ea6\uff1a%NN%",
       "\u592a\u7cdf\u7cd5\u62c9\uff0c\u539f\u6765\u5e26\u8896\u7ae0\u7684\u4eba\u662f\u57ce\u7ba1\u961f\u5458\uff0c\u5ba3\u4f20\u5931\u8d25"
    },
    {
       "\u672c\u5468\u5929\u6c14\uff1a\u5e38\u6709\u5927\u98ce\n\u867d\u7136\u8def\u4e0a\u98ce\u5f88\u5927\uff0c\u4f46\u662f%name%\u95e8\u524d\u4f9d\u7136\u6709\u4e0d\u5c11\u7684\u884c\u4eba",
       "\u5ba3\u4f20\u6d3b\u52a8\u6210\u529f\uff0c\u5438\u5f15\u5230\u8f83\u591a\u89c2\u4f17\n\u89c2\u4f17\u5173\u6ce8\u5ea6\uff1a%NN%",
       "\u4e00\u4e0d\u5c0f\u5fc3\uff0c\u4f20\u5355\u8ba9\u5927\u98ce\u5439\u8dd1\u62c9\uff0c\u592a\u5012\u9709\u5566"
    },
    {
       "\u672c\u5468\u5929\u6c14\uff1a\u9634\u96e8\u7ef5\u7ef5\n\u5929\u6c14\u7cdf\u7cd5\uff0c%name%\u95e8\u524d\u7684\u884c\u4eba\u660e\u663e\u5c11\u4e86\u5f88\u591a",
       "\u7ecf\u8fc7\u4f60\u4e0d\u61c8\u7684\u52aa\u529b\uff0c\u4e5f\u5438\u5f15\u5230\u4e86\u90e8\u5206\u7684\u89c2\u4f17\n\u89c2\u4f17\u5173\u6ce8\u5ea6:%NN%",
       "\u5929\u6c14\u5b9e\u5728\u662f\u592a\u7cdf\u7cd5\u4e86\uff0c\u5ba3\u4f20\u6d3b\u52a8\u6ca1\u529e\u6cd5\u5c55\u5f00"
    }
  };

  /**
   * One entry per eventTexts group, four in all.
   */
  public static final int[] attentionGains = new int[]{3, 3, 2, 1};
}
