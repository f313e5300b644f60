/*
 * Splits an HTML article string into an ordered list of typed nodes for a list view: image tags
 * become Img nodes holding their src, and the HTML between them becomes Text nodes. parser runs
 * the steps in order. head optionally cuts heading tags out of Text nodes as Title nodes. toString
 * turns the remaining Text HTML into plain strings and drops empty ones. headTitleIndex then
 * optionally puts a TitleIndex entry for each Title at the front of the list. Each TitleIndex
 * holds the list position of its Title.
 */
package com.fendabex.comlib.ui.article;

import android.text.Html;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleContentNodeModel {
	/**
	 * Img holds the src string, Title the heading text, TitleIndex an Object[] of {position,
	 * trimmed text}, and Text holds HTML before toString and a plain String after it.
	 */
	public transient Type type;
	public transient Object content;

	public ArticleContentNodeModel(Type _type, Object obj) {
		this.type = _type;
		this.content = obj;
	}

	/**
	 * 把html内容拆分为Text和Img节点，按参数再解析标题（Title）和标题索引（TitleIndex）
	 */
	public static List<ArticleContentNodeModel> parser(String content , boolean isParserSubTitle , boolean isTitleIndexInHead ) {
		if (content == null)
			return new ArrayList<ArticleContentNodeModel>();
		// Group 1 captures the quoted src value, e.g. "a<img src='x.png'>b" yields Text "a", Img
		// "x.png", Text "b".
		Pattern pattern = Pattern.compile(
				"<img\\s+[^>]*\\s*+src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

		Matcher matcher = pattern.matcher(content);
		List<ArticleContentNodeModel> ans = new ArrayList<ArticleContentNodeModel>();

		int curstart = 0;
		int end = 0;
		while (matcher.find()) {
			curstart = matcher.start();
			// Adjacent images or an image at offset 0 leave no gap, so no empty Text node is
			// created between them.
			if (curstart != end)
				ans.add(new ArticleContentNodeModel(ArticleContentNodeModel.Type.Text,
						(content.substring(end, curstart))));
			end = matcher.end();
			ans.add(new ArticleContentNodeModel(
					ArticleContentNodeModel.Type.Img, matcher.group(1)));
		}
		curstart = content.length();
		if (curstart != end)
			ans.add(new ArticleContentNodeModel(
					ArticleContentNodeModel.Type.Text, content.substring(end,
							curstart).toString()));
		// Only reached for empty content, since any non-empty string without images produces one
		// trailing Text node above.
		if (ans.size() == 0)
			ans.add(new ArticleContentNodeModel(ArticleContentNodeModel.Type.Text, Html.fromHtml(content)));
		if(isTitleIndexInHead || isParserSubTitle)
			ans = head(ans);
		// toString must run after head so heading tags are still raw HTML when they are matched;
		// in the else branch it edits ans in place, so its return value is not needed.
		if (isTitleIndexInHead) {
			ans = headTitleIndex(toString(ans));
		} else {
			toString(ans);
		}
		return ans;
	}

	/**
	 * 把标题标签转化为Title类型
	 */
	public static List<ArticleContentNodeModel> head(
			List<ArticleContentNodeModel> ans) {
		int ansLength = ans.size();
		// Only headings with no nested tags inside match; a heading containing markup such as a
		// link stays in the Text node.
		Pattern patternH = Pattern.compile("<h[0-9][^>]*>([^<]*)</h[0-9]>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		List<ArticleContentNodeModel> newAns = new ArrayList<ArticleContentNodeModel>();
		for (int i = 0; i < ansLength; i++) {
			ArticleContentNodeModel an = ans.get(i);
			if (an.type != Type.Text) {
				newAns.add(an);
				continue;
			}
			int curstart = 0;
			int preend = curstart;

			String cc = an.content.toString();
			// The old Text node is emptied and never reused, since its pieces are copied into new
			// nodes in newAns.
			an.content = null;
			Matcher matcherH = patternH.matcher(cc);
			while (matcherH.find()) {
				System.out.println("====" + matcherH.group(1));
				curstart = matcherH.start();
				if (curstart != preend)
					newAns.add(new ArticleContentNodeModel(Type.Text,
							(cc.substring(preend, curstart))));
				preend = matcherH.end();
				newAns.add(new ArticleContentNodeModel(Type.Title, matcherH
						.group(1)));
			}
			curstart = cc.length();
			if (curstart != preend)
				newAns.add(new ArticleContentNodeModel(
						ArticleContentNodeModel.Type.Text, cc.substring(preend,
								curstart).toString()));
		}
		return newAns;
	}

	/**
	 * 1.把type为Text的content对象，从html转为字符串， 2.再把相邻为n个空白行改为一行（指\n的单一行） 3.如果内容为空 移除该条数据
	 */
	public static List<ArticleContentNodeModel> toString(
			List<ArticleContentNodeModel> ans) {
		// Html.fromHtml breaks lines with "\n", so this collapse only works where the platform
		// separator is also "\n", as on Android.
		final String line = System.getProperty("line.separator");
		List<ArticleContentNodeModel> remove = new ArrayList<ArticleContentNodeModel>();
		for (ArticleContentNodeModel an : ans) {
			if (an.type == Type.Text) {
				String c = an.content.toString();
				an.content = null;
				c = Html.fromHtml(c).toString();
				// 相邻为n个空白行改为一行（指\n的单一行）
				c = c.replaceAll(line + "+\\s*" + line + "+", line);
				if (c.endsWith(line)) {
					FXBM.ZY();
					// Only one trailing separator is cut, and this runs after the collapse.
					c = c.substring(0, c.length() - line.length());
				}
				an.content = c;
				if (StringUtils.isEmpty(c)) {
					remove.add(an);
				}
			}
		}
		// Nodes are removed after the loop, because removing them while the for-each runs would
		// throw ConcurrentModificationException.
		for (ArticleContentNodeModel an : remove) {
			ans.remove(an);
		}
		return ans;
	}

	/**
	 * 
	 * 把标题列表，加入ans头
	 */
	public static List<ArticleContentNodeModel> headTitleIndex(
			List<ArticleContentNodeModel> ans) {
		List<ArticleContentNodeModel> hAns = new ArrayList<ArticleContentNodeModel>();
		int size = ans.size();
		for (int i = 0; i < size; i++) {
			ArticleContentNodeModel an = ans.get(i);
			if (an.type == Type.Title) {
				hAns.add(new ArticleContentNodeModel(Type.TitleIndex,
						new Object[] { i,
								an.content == null ? an.content : an.content
										.toString().trim() }));
			}
		}
		// Inserting hAns at the head shifts every original node down by hAns.size(), so each
		// stored index is moved by that amount below.
		ans.addAll(0, hAns);
		// 修复头部标签位置
		int Hlength = hAns.size();
		for (ArticleContentNodeModel a : ans) {
			if (a.type == Type.TitleIndex) {
				Object[] os = (Object[]) a.content;
				os[0] = ((int) os[0]) + Hlength;
			}
		}
		return ans;

	}

	public enum Type {
		TitleIndex, Title, Text, Img,
		// 暂时不用
		@Deprecated
		video
	}
}
