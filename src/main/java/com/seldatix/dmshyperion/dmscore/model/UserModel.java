package com.seldatix.dmshyperion.dmscore.model;

public class UserModel {
}
