/*
 * Query-string fragments for news requests: prog_cd values pick a program and sectionType values
 * pick a news section, each given as a ready key=value pair.
 */
package com.raltalin.news.tab.core.interfaces;

public interface ICommonConstant {
	/**
	 * Interface fields are implicitly public static final.
	 */
	String NEWS_PROGRAM_8NEWS_PARAM = "prog_cd=R1";
	String NEWS_PROGRAM_MORNING_PARAM = "prog_cd=R2";
	String NEWS_PROGRAM_NIGHTLINE_PARAM = "prog_cd=R5";
	String NEWS_PROGRAM_SBS_SPECIAL_PARAM = "prog_cd=RB";
	String NEWS_PROGRAM_FIELD21_PARAM = "prog_cd=RI";

	String NEWS_SECTION_TYPE_01 = "sectionType=01"; // 종합
	String NEWS_SECTION_TYPE_02 = "sectionType=02"; // 정치
	String NEWS_SECTION_TYPE_03 = "sectionType=03"; // 경제
	String NEWS_SECTION_TYPE_07 = "sectionType=07"; // 스포츠
	String NEWS_SECTION_TYPE_08 = "sectionType=08"; // 문화
	String NEWS_SECTION_TYPE_09 = "sectionType=09"; // 연예
	String NEWS_SECTION_TYPE_14 = "sectionType=14"; // 이슈

}
