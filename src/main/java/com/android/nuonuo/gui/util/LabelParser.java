/*
 * Turns every run of text between two '#' characters into a clickable, light-blue span without
 * underline. replace() wraps the raw string in a SpannableStringBuilder, compiles the tag pattern
 * and hands both to dealExpression, which walks the matches and attaches the spans in place. A
 * click strips the '#' marks and passes the bare label and the context to Method.sendIntent.
 */
package com.android.nuonuo.gui.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabelParser {

    /**
     * 正则表达式处理类，为匹配到的标签设置可点击样式
     *
     * @param context         上下文
     * @param spannableString 源数据
     * @param patten          正则表达式
     */
    public static void dealExpression(final Context context, SpannableStringBuilder spannableString, Pattern patten) {


        try {
            Matcher matcher = patten.matcher(spannableString);
            while (matcher.find()) {
                // key is final and captured by each span, so every span keeps its own matched
                // text.
                final String key = matcher.group();
                if (matcher.start() < 0) {
                    continue;
                }

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted at either edge of the tag
                // outside the span.
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                String label = key.replaceAll("#", "");
                                Method.sendIntent(label, context);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // This override replaces ClickableSpan's default link colour and
                                // underline, so this colour and no underline are the only styling.
                                ds.setColor(context.getResources().getColor(R.color.light_blue));
                                ds.setUnderlineText(false);
                            }
                        }, matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        } catch (Exception e) {
            // A failure is printed and swallowed; spans set before it stay on the text.
            e.printStackTrace();
        }
    }


    public static CharSequence replace(Context context, String modContent) {
        // 编辑内容
        SpannableStringBuilder spannableString = new SpannableStringBuilder(modContent);

        // #标签#
        String sinaRe = "#.*?\\s*?#";
        // The lazy match runs from one '#' to the nearest next '#' on the same line, e.g. "go
        // #travel# now" marks "#travel#" and a click sends "travel"; a lone '#' stays plain, and
        // "##" matches with an empty label.
        Pattern sinaPatten = Pattern.compile(sinaRe, Pattern.CASE_INSENSITIVE);

        try {
            // 标签处理
            dealExpression(context, spannableString, sinaPatten);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The builder itself is returned; text with no tags comes back with no spans.
        return spannableString;
    }
}
