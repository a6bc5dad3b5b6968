package com.bellatro.client.android.db;

/**
 * 行业编码数据的基类（IndustryUniteCodeNew 自行声明全部字段）<br>
 */
public class IndustryUniteCodeBase {
}
