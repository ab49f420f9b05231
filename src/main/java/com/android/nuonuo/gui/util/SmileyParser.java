/*
 * Replaces each match of a caller-supplied regex with an emoji image drawn in place of the matched
 * characters. replace() wraps the text in a SpannableStringBuilder, compiles the pattern
 * case-insensitively and passes both to dealExpression. dealExpression finds each match's drawable
 * in R.drawable by reflection, decodes it, asks ImageTools.zoomBitmap for a square bitmap sized by
 * Method.dipChangePx(26.0f) and sets an ImageSpan over the match.
 */
package com.android.nuonuo.gui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    /**
     * @param context         上下文
     * @param spannableString 源数据
     * @param patten          正则表达式
     */
    public static void dealExpression(Context context, SpannableStringBuilder spannableString, Pattern patten) {

        try {
            Matcher matcher = patten.matcher(spannableString);
            while (matcher.find()) {
                String key = matcher.group();
                if (matcher.start() < 0) {
                    continue;
                }
                // 通过反射按表情名查找资源ID
                Class<R.drawable> res = R.drawable.class;
                // Brackets and slashes are stripped and "lync" is prefixed, e.g. "[/smile]" looks
                // up R.drawable.lyncsmile; an unknown name is skipped and left as plain text.
                Field field;
                try {
                    field = res.getDeclaredField("lync" + key.replaceAll("[\\[\\]\\/]", ""));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    continue;
                }
                // field.get(null) reads the static int; converting it through toString and
                // parseInt yields the same resource ID.
                int resourceId = Integer.parseInt(field.get(null).toString());

                // A resource ID of 0 adds no image, and the match stays as text.
                if (resourceId != 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            resourceId);
                    // Width and height get the same value, so every emoji is requested at one
                    // square size.
                    int imgSize = Method.dipChangePx(26.0f, context);
                    Bitmap useBitmap = ImageTools.zoomBitmap(bitmap, imgSize, imgSize, true);

                    if (bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // The span only changes drawing; the builder's characters are untouched, so
                    // toString() still gives back "[/smile]".
                    spannableString.setSpan(new ImageSpan(context, useBitmap), matcher.start(),
                            matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } catch (Exception e) {
            // Any other exception ends the loop: spans already set stay and later matches remain
            // plain text.
            e.printStackTrace();
        }
    }


    public static CharSequence replace(Context context, String modContent, String zhengze) {
        // 编辑内容
        SpannableStringBuilder spannableString = new SpannableStringBuilder(modContent);

        // Pattern.compile runs outside the try, so an invalid pattern throws
        // PatternSyntaxException out of replace.
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            // 表情过滤
            dealExpression(context, spannableString, sinaPatten);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text with no recognised emoji comes back with no spans.
        return spannableString;
    }
}
