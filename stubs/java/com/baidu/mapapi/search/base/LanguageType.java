/* Stand-in for the Baidu search SDK's LanguageType (the Baidu search servers: plain stand-in over the data file):
   the language the weather stand-in answers in. */
package com.baidu.mapapi.search.base;

public enum LanguageType {
    LanguageTypeChinese,
    LanguageTypeEnglish
}
