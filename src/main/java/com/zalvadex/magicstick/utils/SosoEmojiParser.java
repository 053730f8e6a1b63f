/*
 * Scrapes an emoji listing page into SosoEmojiBean lists using htmlparser. loadHtml creates the
 * shared parser and loadUrl repoints it, and every getter then runs a filter over that parser.
 * Matching is by class attribute. The three kinds of element are told apart by how their tag text
 * starts: "a class=" for titles, "a href=" for counts and "ul class=" for preview grids. Values
 * are then read from fixed child positions inside each element. Errors during extraction are
 * caught inside each getter, so callers get a partial or empty list rather than an exception.
 */
package com.zalvadex.magicstick.utils;

import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class SosoEmojiParser
{
	private final ArrayList<Object> cachedItems = new ArrayList<Object>();

	private String htmlSource;

	/**
	 * Shared by all getters. loadHtml replaces it, but loadUrl calls reset on it, so loadHtml has
	 * to have succeeded once before loadUrl or any getter is used.
	 */
	public Parser parser;

	/**
	 * Returns the rsrc attribute of the first child of each show-layer element, in document order.
	 * If a first child is not a Tag, the cast throws and the URLs gathered up to that point are
	 * returned.
	 */
	public ArrayList<String> getLayerImageUrls()
	{
		ArrayList<String> imageList = new ArrayList<String>();
		try
		{
			HasAttributeFilter filter = new HasAttributeFilter("class",
					"show-layer");
			NodeList nodeList = parser.extractAllNodesThatMatch(filter);
			for (int i = 0; i < nodeList.size(); i++)
			{
				imageList.add(((Tag) nodeList.elementAt(i).getChildren().elementAt(0))
						.getAttribute("rsrc"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return imageList;
	}

	/**
	 * Returns the links of up to three grids that come after the first index grids. Only ul nodes
	 * advance the count. For index 2, the first two ul nodes just raise count to 2, the third sets
	 * bean 1, the fourth bean 2 and the fifth bean 3, and from the sixth on count is not below 5,
	 * so they are ignored.
	 */
	public List<SosoEmojiBean> getEmojiLinks(int index)
	{
		List<SosoEmojiBean> emojiLinks = new ArrayList<SosoEmojiBean>();
		SosoEmojiBean emojiBean1 = new SosoEmojiBean();
		SosoEmojiBean emojiBean2 = new SosoEmojiBean();
		SosoEmojiBean emojiBean3 = new SosoEmojiBean();
		try
		{
			HasAttributeFilter filterTitle = new HasAttributeFilter("class",
					"emo-tit-recall");
			HasAttributeFilter linkFilter = new HasAttributeFilter("class",
					"more-emo");
			HasAttributeFilter gridFilter = new HasAttributeFilter("class",
					"noscroll-list");
			OrFilter orFilter = new OrFilter(new NodeFilter[] { filterTitle,
					linkFilter, gridFilter });
			NodeList nodeList = parser.extractAllNodesThatMatch(orFilter);
			int count = 0;
			for (int i = 0; i < nodeList.size(); i++)
			{
				Node currentNode = nodeList.elementAt(i);

				// 跳过前index个
				if (count >= index
						|| !currentNode.getText().startsWith("ul class="))
				{
					if (count < index + 3
							&& currentNode.getText().startsWith("ul class="))
					{
						count++;
						// The link is taken from a fixed path: child 1 of the ul, then child 1 of
						// that, cast to LinkTag. A different layout throws here and ends the whole
						// scan.
						Node moreNode = currentNode.getChildren().elementAt(1);
						Node aNode = moreNode.getChildren().elementAt(1);
						if (count == index + 1)
							emojiBean1.setUrl(((LinkTag) aNode).getLink());
						else if (count == index + 2)
							emojiBean2.setUrl(((LinkTag) aNode).getLink());
						else if (count == index + 3)
							emojiBean3.setUrl(((LinkTag) aNode).getLink());
					}
				} else
				{
					count++;
				}
			}
			// Beans are added only once their URL is set, so fewer grids after index give a
			// shorter list. Because they are added after the loop, an exception leaves the list
			// empty.
			if (emojiBean1.getUrl() != null)
				emojiLinks.add(emojiBean1);
			if (emojiBean2.getUrl() != null)
				emojiLinks.add(emojiBean2);
			if (emojiBean3.getUrl() != null)
				emojiLinks.add(emojiBean3);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return emojiLinks;

	}

	/**
	 * If the constructor throws, the previous parser stays in place and false is returned after a
	 * toast.
	 */
	public boolean loadHtml(String htmlSource)
	{
		this.htmlSource = htmlSource;
		try
		{
			parser = new Parser(htmlSource);
			parser.setEncoding("UTF-8");
			return true;
		} catch (ParserException pe)
		{
			try
			{
				// The cause's text picks the message. An unknown host is shown as a network
				// problem, and anything else as a server error. A null cause throws inside this
				// try, so no toast appears and only the trace is printed.
				if (pe.getThrowable().toString()
						.contains("UnknownHostException"))
				{
					AndroidUtils.showToastOnUiThread("网络不给力，请稍后再试");
				} else
				{
					AndroidUtils.showToastOnUiThread("服务器异常");
				}

			} catch (Exception ex)
			{
				pe.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Makes one bean per distinct title and fills in whichever bean was created last from the
	 * count link and grid that follow. Each count and grid is therefore credited to the nearest
	 * title before it.
	 */
	public List<SosoEmojiBean> getHotEmojis()
	{
		List<SosoEmojiBean> emojiBeans = new ArrayList<SosoEmojiBean>();
		List<String> titles = new ArrayList<String>();
		try
		{
			HasAttributeFilter filterTitle = new HasAttributeFilter("class",
					"emo-tit-recall");
			HasAttributeFilter linkFilter = new HasAttributeFilter("class",
					"more-emo");
			HasAttributeFilter gridFilter = new HasAttributeFilter("class",
					"noscroll-list");
			OrFilter orFilter = new OrFilter(new NodeFilter[] { filterTitle,
					linkFilter, gridFilter });
			NodeList nodeList = parser.extractAllNodesThatMatch(orFilter);
			for (int i = 0; i < nodeList.size(); i++)
			{
				Node node = nodeList.elementAt(i);
				if (node.getText().startsWith("a class="))
				{
					Node aNode = node.getChildren().elementAt(0);
					String title = aNode.getText();
					// Repeated titles make no new bean. With titles A, B, A in that order, the
					// nodes after the second A overwrite B's count, URL and images.
					if (title != null && !titles.contains(title))
					{
						titles.add(title);
						SosoEmojiBean emojiBean = new SosoEmojiBean();
						emojiBean.setTitle(title);
						emojiBeans.add(emojiBean);
					}
				}
				 // Count links are a href nodes without hotEmoCountClick, and the count is the
				 // text of their first child. The size check ignores any such node that appears
				 // before the first title.
				 if (node.getText().startsWith("a href=")
						 && !node.getText().contains("hotEmoCountClick")
						 &&emojiBeans.size()>0)
				 {
				 SosoEmojiBean emojiBean =
				 emojiBeans.get(emojiBeans.size()-1);
				 String count = node.getChildren().elementAt(0).getText();
					 if (emojiBean != null && count != null)
					 {
						 emojiBean.setCount(count);
					 }
				 }

				if (node.getText().startsWith("ul class=") && emojiBeans.size() > 0)
				{
					SosoEmojiBean emojiBean = emojiBeans.get(emojiBeans.size() - 1);
					// The category link sits at child 1 of child 1 of the ul. The three previews
					// are the first child of child 1 inside ul children 1, 2 and 3, so a grid with
					// fewer items throws.
					LinkTag catogoryURL = (LinkTag) node.getChildren().elementAt(1).getChildren().elementAt(1);
					Tag preview1 = (Tag) node
							.getChildren().elementAt(1).getChildren().elementAt(1).getChildren()
							.elementAt(0);
					Tag preview2 = (Tag) node
							.getChildren().elementAt(2).getChildren().elementAt(1).getChildren()
							.elementAt(0);
					Tag preview3 = (Tag) node
							.getChildren().elementAt(3).getChildren().elementAt(1).getChildren()
							.elementAt(0);
					if (emojiBean != null)
					{
						emojiBean.setUrl(catogoryURL.getLink());
						emojiBean.setImage1(preview1.getAttribute("rsrc"));
						emojiBean.setImage2(preview2.getAttribute("rsrc"));
						emojiBean.setImage3(preview3.getAttribute("rsrc"));
					}
				}
			}
		} catch (Exception e)
		{
			// Unlike the other getters, any failure throws away everything gathered here.
			emojiBeans.clear();
		}
		return emojiBeans;
	}

	/**
	 * Gives one page of five hot entries chosen by position. Three separate counters track titles,
	 * count links and grids, and each fills the bean matching its own ordinal from index+1 to
	 * index+5. For index 5, the sixth to tenth title, count and grid go to beans 1 to 5. Because
	 * the counters are independent, a title with no grid shifts which grid each later title is
	 * paired with.
	 */
	public List<SosoEmojiBean> getEmojiPage(int index)
	{
		List<SosoEmojiBean> emojiBeans = new ArrayList<SosoEmojiBean>();
		SosoEmojiBean emojiBean1 = new SosoEmojiBean();
		SosoEmojiBean emojiBean2 = new SosoEmojiBean();
		SosoEmojiBean emojiBean3 = new SosoEmojiBean();
		SosoEmojiBean emojiBean4 = new SosoEmojiBean();
		SosoEmojiBean emojiBean5 = new SosoEmojiBean();
		int count = 0;
		int ulCount = 0;
		int nodeCount = 0;
		try
		{
			HasAttributeFilter filterTitle = new HasAttributeFilter("class",
					"emo-tit-recall");
			HasAttributeFilter linkFilter = new HasAttributeFilter("class",
					"more-emo");
			HasAttributeFilter gridFilter = new HasAttributeFilter("class",
					"noscroll-list");
			OrFilter orFilter = new OrFilter(new NodeFilter[] { filterTitle,
					linkFilter, gridFilter });

			NodeList nodeList = parser.extractAllNodesThatMatch(orFilter);
			for (int i = 0; i < nodeList.size(); i++)
			{
				Node node = nodeList.elementAt(i);

				// Titles within the window set the title of the matching bean, and earlier titles
				// only advance count.
				if (count >= index
						|| !node.getText().startsWith("a class="))
				{
					if (count < index + 5
							&& node.getText().startsWith("a class="))
					{
						count++;
						if (count == index + 1)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean1.setTitle(aNode.getText());
						}
						else if (count == index + 2)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean2.setTitle(aNode.getText());
						}
						else if (count == index + 3)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean3.setTitle(aNode.getText());
						}
						else if (count == index + 4)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean4.setTitle(aNode.getText());
						}
						else if (count == index + 5)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean5.setTitle(aNode.getText());
						}
					}
				} else
				{
					count++;
				}

				// Links containing hotEmoCountClick are excluded both while skipping and while
				// filling, so they never move nodeCount.
				if (nodeCount >= index
						|| !node.getText().startsWith("a href=") || node.getText().contains("hotEmoCountClick"))
				{
					if (nodeCount < index + 5
							&& node.getText().startsWith("a href=")
							&& !node.getText().contains("hotEmoCountClick"))
					{
						nodeCount++;
						if (nodeCount == index + 1)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean1.setCount(aNode.getText());
						} else if (nodeCount == index + 2)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean2.setCount(aNode.getText());
						} else if (nodeCount == index + 3)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean3.setCount(aNode.getText());
						} else if (nodeCount == index + 4)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean4.setCount(aNode.getText());
						} else if (nodeCount == index + 5)
						{
							Node aNode = node.getChildren().elementAt(0);
							emojiBean5.setCount(aNode.getText());
						}
					}
				} else
				{
					nodeCount++;
				}

				if (ulCount >= index
						|| !node.getText().startsWith("ul class="))
				{
					if (ulCount < index + 5
							&& node.getText().startsWith("ul class="))
					{
						ulCount++;
						// The same fixed child path as in getHotEmojis. It is cast for every ul
						// inside the window, so a short grid anywhere there ends the scan.
						LinkTag catogoryURL = (LinkTag) node.getChildren().elementAt(1).getChildren().elementAt(1);
						Tag preview1 = (Tag) node
								.getChildren().elementAt(1).getChildren()
								.elementAt(1).getChildren().elementAt(0);
						Tag preview2 = (Tag) node
								.getChildren().elementAt(2).getChildren()
								.elementAt(1).getChildren().elementAt(0);
						Tag preview3 = (Tag) node
								.getChildren().elementAt(3).getChildren()
								.elementAt(1).getChildren().elementAt(0);
						if (ulCount == index + 1)
						{
							emojiBean1.setUrl(catogoryURL.getLink());
							emojiBean1.setImage1(preview1.getAttribute("rsrc"));
							emojiBean1.setImage2(preview2.getAttribute("rsrc"));
							emojiBean1.setImage3(preview3.getAttribute("rsrc"));
						} else if (ulCount == index + 2)
						{
							emojiBean2.setUrl(catogoryURL.getLink());
							emojiBean2.setImage1(preview1.getAttribute("rsrc"));
							emojiBean2.setImage2(preview2.getAttribute("rsrc"));
							emojiBean2.setImage3(preview3.getAttribute("rsrc"));
						} else if (ulCount == index + 3)
						{
							emojiBean3.setUrl(catogoryURL.getLink());
							emojiBean3.setImage1(preview1.getAttribute("rsrc"));
							emojiBean3.setImage2(preview2.getAttribute("rsrc"));
							emojiBean3.setImage3(preview3.getAttribute("rsrc"));
						} else if (ulCount == index + 4)
						{
							emojiBean4.setUrl(catogoryURL.getLink());
							emojiBean4.setImage1(preview1.getAttribute("rsrc"));
							emojiBean4.setImage2(preview2.getAttribute("rsrc"));
							emojiBean4.setImage3(preview3.getAttribute("rsrc"));
						} else if (ulCount == index + 5)
						{
							emojiBean5.setUrl(catogoryURL.getLink());
							emojiBean5.setImage1(preview1.getAttribute("rsrc"));
							emojiBean5.setImage2(preview2.getAttribute("rsrc"));
							emojiBean5.setImage3(preview3.getAttribute("rsrc"));
						}
					}
				} else
				{
					ulCount++;
				}
			}
			// A bean is kept only if it has a title. A titled bean whose grid slot was never
			// reached keeps a null URL and null images.
			if (emojiBean1.getTitle() != null)
				emojiBeans.add(emojiBean1);
			if (emojiBean2.getTitle() != null)
				emojiBeans.add(emojiBean2);
			if (emojiBean3.getTitle() != null)
				emojiBeans.add(emojiBean3);
			if (emojiBean4.getTitle() != null)
				emojiBeans.add(emojiBean4);
			if (emojiBean5.getTitle() != null)
				emojiBeans.add(emojiBean5);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return emojiBeans;
	}

	/**
	 * Points the existing parser at url and returns true only if setURL and setEncoding both
	 * succeed. A null url returns false without touching the parser. Errors show the same toasts
	 * as loadHtml, and any failure while showing the toast is ignored.
	 */
	public boolean loadUrl(String url)
	{
		boolean result = false;
		if (url != null)
		{
			try
			{
				parser.reset();
				parser.setURL(url);
				parser.setEncoding("UTF-8");
				result = true;
			} catch (ParserException pe)
			{
				try
				{
					if (pe.getThrowable().toString()
							.contains("UnknownHostException"))
					{
						AndroidUtils.showToastOnUiThread("网络不给力，请稍后再试");
					} else
					{
						AndroidUtils.showToastOnUiThread("服务器异常");
					}
				} catch (Exception ex)
				{

				}
			}
		}
		return result;
	}
}
