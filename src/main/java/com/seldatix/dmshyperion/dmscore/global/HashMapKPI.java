package com.seldatix.dmshyperion.dmscore.global;

/**
 * Cac loai KPI (thoi gian thuc hien chuc nang) gui len server; ordinal la khoa dem so lan gui
 * trong GlobalInfo.getHashMapKPI().
 */
public enum HashMapKPI {
	GLOBAL_LOGIN,
	GLOBAL_SYN_DATA,
	GLOBAL_SYN_DATA_LOGIN,
	GLOBAL_GET_FILE_DB,
	NVBH_DANHSACHDONHANG,
	NVBH_LUUDONHANG,
	NVBH_SUADONHANG,
	NVBH_CHITIETKHACHHANG,
	GSNPP_BAOCAOKHCHUAPSDS,
	GSNPP_REPORT_KPI_SALE
}
