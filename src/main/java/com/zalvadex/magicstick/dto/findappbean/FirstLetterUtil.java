package com.zalvadex.magicstick.dto.findappbean;

/**
 * 获取汉字串的拼音首字母. Each Chinese character gives the first letter of its pinyin; other
 * characters are kept. For example "微信" gives "wx" and "QQ音乐" gives "QQyy".
 */
public class FirstLetterUtil {

    public static String getFirstLetter(String chinese) {
        StringBuilder buffer = new StringBuilder();
        if (chinese == null) {
            return buffer.toString();
        }
        CharacterParser parser = CharacterParser.getInstance();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String pinyin = parser.convert(c);
            if (pinyin != null && pinyin.length() > 0) {
                buffer.append(pinyin.charAt(0));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
