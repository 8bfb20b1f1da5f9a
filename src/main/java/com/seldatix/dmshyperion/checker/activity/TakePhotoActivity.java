package com.seldatix.dmshyperion.checker.activity;

/**
 * Man hinh chup hinh ma FileUtil.buildImageWithTextCustom dong dau len anh; chua co man hinh nao mo.
 */
public class TakePhotoActivity extends BaseActivity {
}
