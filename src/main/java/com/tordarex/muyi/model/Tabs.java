package com.tordarex.muyi.model;

/**
 * 底部导航；应用尚未读取其中的内容
 */
public class Tabs {
}
