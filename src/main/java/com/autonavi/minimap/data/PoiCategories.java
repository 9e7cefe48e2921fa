/*
 * Holds fixed POI category tables: nine top-level category names with matching icons, a
 * per-category list of keyword names, and a parallel table of code strings. Three copies of the
 * name tables exist: one for simplified Chinese, one for traditional Chinese and one for every
 * other locale. The copy is chosen by exact comparison with the configuration locale. The lookup
 * methods translate a keyword between the simplified-Chinese table and the current locale's table
 * by finding its row and column in one and reading the same position in the other. Every copy must
 * therefore keep an identical row and column layout.
 */
package com.autonavi.minimap.data;

import android.content.Context;
import android.content.res.Configuration;

import com.autonavi.amap.R;

import java.util.Locale;

public class PoiCategories {

	/**
	 * Top-level category names; index i here matches row i of each keyword list and entry i of the
	 * icon array.
	 */
	public final static String[] KeywordTypes_cn = { "餐饮", "休闲娱乐", "交通", "银行", "住宿", "生活", "购物", "汽车服务", "公共设施" };

	/**
	 * Drawable resource ids in the same order as the category names, nine entries.
	 */
	public final static int[] KeywordTypes_icon = { R.drawable.v2_item_catering, R.drawable.v2_item_sports, R.drawable.v2_item_traffic,
			R.drawable.v2_item_banking, R.drawable.v2_item_stay, R.drawable.v2_item_live, R.drawable.v2_item_shopping,
			R.drawable.v2_item_car, R.drawable.v2_item_comm };

	/**
	 * Keyword names, one row per category. The same name may appear in several rows (for example
	 * 咖啡厅 at rows 0 and 1), and the lookups below stop at the first position found.
	 */
	public final static String[][] KeywordTypeList_cn = {
			// 餐饮
			{ "全部", "中餐厅", "外国餐厅", "快餐厅", "咖啡厅", "蛋糕房", "肯德基", "麦当劳", "必胜客" },
			// 休闲娱乐
			{ "电影院", "KTV", "洗浴", "网吧", "台球厅", "酒吧", "茶艺馆", "咖啡厅", "公园景点" },
			// 交通
			{ "加油站", "停车场", "公交站", "地铁轻轨", "长途汽车站", "飞机场", "火车站", "火车票代售点" },
			// 银行
			{ "银行", "ATM", "招商银行", "工商银行", "中国银行", "建设银行", "农业银行", "交通银行", "邮政储蓄" },
			// 住宿
			{ "宾馆酒店", "快捷酒店", "旅馆招待所", "三星级", "四星级", "五星级" },
			// 生活
			{ "邮局", "图书馆", "学校", "药店", "医院、诊所", "移动营业厅", "联通营业厅", "电信营业厅", "美容美发", "摄影冲印", "公共厕所" },
			// 购物
			{ "百货商厦", "超市、便利店", "家具建材", "书店", "体育用品"},
			// 汽车服务
			{ "加油站", "洗车场", "汽车维修", "汽车租赁", "汽车服务"},
			//公共设施
			{ "公共厕所", "公交站", "地铁轻轨", "公园景点" }
	};

	/**
	 * Code strings at the same [row][column] as KeywordTypeList_cn, so each row must keep the
	 * length of its name row (9, 9, 8, 9, 6, 11, 5, 5, 4). One entry may hold several codes joined
	 * by '|'.
	 */
	public final static String[][] KeywordCodeList_cn = {
			//餐饮
			{ "050100|050101|050102|050103|050104|050105|050106|050107|050108|050109|050110|050111|050112|050113|050114|050115|050116|050117|050118|050119|050120|050121|050122|050123|050300|050301|050302|050303|050304|050305|050306|050307|050308|050309|050310|050200|050201|050202|050203|050204|050205|050206|050207|050208|050209|050210|050211|050212|050213|050214|050215|050216|050217",
				"050100|050101|050102|050103|050104|050105|050106|050107|050108|050109|050110|050111|050112|050113|050114|050115|050116|050117|050118|050119|050120|050121|050122|050123",
				"050200|050201|050202|050203|050204|050205|050206|050207|050208|050209|050210|050211|050212|050213|050214|050215|050216|050217",
				"050300|050301|050302|050303|050304|050305|050306|050307|050308|050309|050310",
				"050500|050501|050502|050503|050504", "050800", "050301", "050302", "050303" },
			// 休闲娱乐
			{ "080601", "080302","071400", "080308", "080113", "080304", "050600", "050500|050501|050502|050503|050504","110100|110101|110102|110103|110104|110105|110200|110201|110202|110203|110204|110205|110206|110207|110208" },
			// 交通
			{ "010100|101101|192102|283103|374104|465105|556106|647107|738108|829109|920110|1011111", "150903|150904|150905|150906", "1507", "150500|150600",
					"150400", "150100", "150200", "070302" },
			// 银行
			{ "160100|160101|160102|160103|160104|160105|160106|160107|160108|160109|160110|160111|160112|160113|160114|160115|160116|160117|160118|160119|160120|160121|160122|160123|160124|160125|160126|160127|160128|160129|160130|160131|160132|160133|160134|160135|160136|160137|160138|160139|160140|160141|160142|160143|160144|160145|160146|160147|160148",
				"160300|160301|160302|160303|160304|160305|160306|160307|160308|160309|160310|160311|160312|160313|160314|160315|160316|160317|160318|160319|160320|160321|160322|160323|160324|160325|160326|160327|160328|160329|160330|160331|160332|160333|160334|160335|160336|160337|160338|160339|160340|160341|160342|160343|160344|160345" ,
				"160109", "160105", "160104", "160106", "160107", "160108", "160139" },
			// 住宿
			{ "100100|100101|100102|100103|100104|100105", "100105", "100200|100201", "100104", "100103", "100102" },
			// 生活
			{"070400","140500","141200|141201|141202|141203|141204|141205|141206","090601","090100|090101|090102|090200|090201|090202|090203|090204|090205|090206|090207|090208|090209|090210|090211|090300", 
				"070603", "070604", "070601", "071100", "071300",  "200300"},
			// 购物
			{"060100|060101|060102","060400|060401|060402|060403|060404|060405|060406|060407|060408|060409|060410|060411|060412|060413|060414|060415","060600|060601|060602|060603|060604|060605|060606","061205","060900|060901|060902|060903|060904|060905|060906|060907"},
			//汽车服务
			{ "010100|101101|192102|283103|374104|465105|556106|647107|738108|829109|920110|1011111", "010500", "030000|030100|030200|030201|030202|030203|030204|030205|030206|030300|030301|030302|030303|030400|030401|030500|030501|030502|030503|030504|030505|030506|030507|030508|030700|030701|030702|030800|030801|030802|030803|030900|031000|031004|031005|031100|031101|031102|031103|031104|031200|031300|031301|031302|031400|031500|031501|031600|031601|031700|031800|031900|031902|031903|031904|032000|032100|032200|032300|032400|032401|032500|032600|032601|032602" ,"010900|010901","010000|010400|010500|010600|010700|010800|010900|010901|011000"},
			//公共设施
			{ "200300", "1507", "150500|150600","110100|110101|110102|110103|110104|110105|110200|110201|110202|110203|110204|110205|110206|110207|110208"} };

	/**
	 * Returns the first keyword of the first row of the simplified-Chinese table whatever the
	 * locale; the context is not read.
	 */
	public static String getDefaultKeyword(Context context) {
		return KeywordTypeList_cn[0][0];
	}

	/* ============== TAIWAN ============== */

	public final static String[] KeywordTypes_tw = { "餐饮", "休闲娱乐", "交通", "银行", "住宿", "生活", "购物", "汽车服务", "公共设施"  };

	/**
	 * Same shape as KeywordTypeList_cn row by row. The lookups index across the tables with one
	 * pair of indices, so diverging shapes would throw or return the wrong entry.
	 */
	public final static String[][] KeywordTypeList_tw = {
			//餐饮
			{ "全部", "中餐厅", "外国餐厅", "快餐厅", "咖啡厅", "蛋糕房", "肯德基", "麦当劳", "必胜客" },
			//休闲娱乐
			{ "电影院", "KTV", "洗浴", "网吧", "台球厅", "酒吧", "茶艺馆", "咖啡厅", "公园景点" },
			//交通
			{ "加油站", "停车场", "公交站", "地铁轻轨", "长途汽车站", "飞机场", "火车站", "火车票代售点" },
			//银行
			{ "银行", "ATM", "招商银行", "工商银行", "\t中国银行", "建设银行", "农业银行", "交通银行", "邮政储蓄" },
			//住宿
			{ "宾馆酒店", "快捷酒店", "旅馆招待所", "三星级", "四星级", "五星级" },
			//生活
			{ "邮局", "图书馆", "学校", "药店", "医院、诊所", "移动营业厅", "联通营业厅", "电信营业厅", "美容美发", "摄影冲印", "公共厕所" },
			//购物
			{ "百货商厦", "超市、便利店", "家具建材", "书店", "体育用品"},
			// 汽车服务
			{ "加油站", "洗车场", "汽车维修", "汽车租赁", "汽车服务"},
			//公共设施
			{ "公共厕所", "公交站", "地铁轻轨", "公园景点"  } };

	/* ============== END ============== */

	/* ============== EN ============== */

	public final static String[] KeywordTypes_en = { "餐饮", "休闲娱乐", "交通", "银行", "住宿", "生活", "购物", "汽车服务", "公共设施"  };

	/**
	 * Used for any locale other than zh_CN and zh_TW; must keep the same row lengths as the other
	 * two lists.
	 */
	public final static String[][] KeywordTypeList_en = {
			//餐饮
			{ "全部", "中餐厅", "外国餐厅", "快餐厅", "咖啡厅", "蛋糕房", "肯德基", "麦当劳", "必胜客" },
			//休闲娱乐
			{ "电影院", "KTV", "洗浴", "网吧", "台球厅", "酒吧", "茶艺馆", "咖啡厅", "公园景点" },
			//交通
			{ "加油站", "停车场", "公交站", "地铁轻轨", "长途汽车站", "飞机场", "火车站", "火车票代售点" },
			//银行
			{ "银行", "ATM", "招商银行", "工商银行", "\t中国银行", "建设银行", "农业银行", "交通银行", "邮政储蓄" },
			//住宿
			{ "宾馆酒店", "快捷酒店", "旅馆招待所", "三星级", "四星级", "五星级" },
			//生活
			{ "邮局", "图书馆", "学校", "药店", "医院、诊所", "移动营业厅", "联通营业厅", "电信营业厅", "美容美发", "摄影冲印", "公共厕所" },
			//购物
			{ "百货商厦", "超市、便利店", "家具建材", "书店", "体育用品"},
			// 汽车服务
			{ "加油站", "洗车场", "汽车维修", "汽车租赁", "汽车服务"},
			//公共设施
			{ "公共厕所", "公交站", "地铁轻轨", "公园景点"  } };

	/* ============== END ============== */

	public static String[] getKeywordtypes(Context context) {
		Configuration l_config = context.getResources().getConfiguration();
		String[] current_keywordtypes = null;
		// Locale.equals compares language, country and variant, so only exactly zh_CN picks this
		// table; plain zh or zh_HK falls through to the last branch.
		if (l_config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			current_keywordtypes = KeywordTypes_cn;
		} else if (l_config.locale.equals(Locale.TRADITIONAL_CHINESE)){
			current_keywordtypes = KeywordTypes_tw;
		} else {
			current_keywordtypes = KeywordTypes_en;
		}

		return current_keywordtypes;
	}

	public static String[][] getKeywordtypeList(Context context) {
		Configuration l_config = context.getResources().getConfiguration();
		String[][] currentList = null;

		// Same locale choice as getKeywordtypes, so the category names and keyword lists returned
		// for one configuration belong together.
		if (l_config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			currentList = KeywordTypeList_cn;
		} else if (l_config.locale.equals(Locale.TRADITIONAL_CHINESE)){
			currentList = KeywordTypeList_tw;
		} else {
			currentList = KeywordTypeList_en;
		}

		return currentList;
	}
	
	/**
	 * Non-static inner holder, so each instance needs an enclosing PoiCategories object; fields
	 * start as empty strings and zero.
	 */
	class PoiName {
		String title = "";
		String name = "";
		int id = 0;
	}
	
	/**
	 * 1000 slots, all null until assigned; this is an instance field while every method here is
	 * static.
	 */
	PoiName[] pois = new PoiName[1000];
	/**
	 * Maps a keyword found in any of the three tables to the current locale's wording. The cn
	 * table is searched first, then tw, then en, and the first matching [i][j] is read back from
	 * currentList. Example: src 咖啡厅 first matches cn[0][4], so currentList[0][4] is returned, not
	 * the [1][7] entry.
	 */
	public static String findKeywordDisplayFully(Context context, String src) {
		Configuration l_config = context.getResources().getConfiguration();
		int i;
		int j;
		String rqustValue="";
		
		String[][] currentList = getKeywordtypeList(context);
		
		for (i = 0; i < KeywordTypeList_cn.length; i++) {
			for (j = 0; j < KeywordTypeList_cn[i].length; j++) {
				if (KeywordTypeList_cn[i][j].equals(src)) {
					rqustValue = currentList[i][j];
					return rqustValue;
				}
			}
		}
		
		// Reached only when src is absent from the cn table; the en loop likewise runs only after
		// both earlier searches miss.
		for (i = 0; i < KeywordTypeList_tw.length; i++) {
			for (j = 0; j < KeywordTypeList_tw[i].length; j++) {
				if (KeywordTypeList_tw[i][j].equals(src)) {
					rqustValue = currentList[i][j];
					return rqustValue;
				}
			}
		}
		
		for (i = 0; i < KeywordTypeList_en.length; i++) {
			for (j = 0; j < KeywordTypeList_en[i].length; j++) {
				if (KeywordTypeList_en[i][j].equals(src)) {
					rqustValue = currentList[i][j];
					return rqustValue;
				}
			}
		}
		// No match, including a null src since String.equals(null) is false, returns the input
		// unchanged.
		return src;
	}
	
	/**
	 * Reverse of findKeywordDisplayFully: it finds src in the current locale's table and returns
	 * the simplified-Chinese entry at the same position. Example: 公交站 first matches row 2 column 2
	 * and yields KeywordTypeList_cn[2][2].
	 */
	public static String getKeywordDispaly(Context context, String src) {
		Configuration l_config = context.getResources().getConfiguration();
		int i;
		int j;
		String rqustValue="";
		
		String[][] currentList = getKeywordtypeList(context);
		
		for (i = 0; i < currentList.length; i++) {
			for (j = 0; j < currentList[i].length; j++) {
				if (currentList[i][j].equals(src)) {
					rqustValue = KeywordTypeList_cn[i][j];
					return rqustValue;
				}
			}
		}
		// An unmatched or null src comes back unchanged.
		return src;
	}
}
