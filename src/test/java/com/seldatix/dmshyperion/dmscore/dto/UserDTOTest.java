package com.seldatix.dmshyperion.dmscore.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UserDTOTest {
    /** Builds the answer as the server sends it: every value as text. */
    private static UserDTO parse(String rows) {
        String json = "{\"CODE\":200,\"DATA\":[{\"COLUMN_DEFINITION\":[{\"NAME\":\"USER_NAME\"},{\"NAME\":\"STAFF_ID\"},"
                + "{\"NAME\":\"INHERIT_ID\"},{\"NAME\":\"INHERIT_SHOP_ID\"},{\"NAME\":\"INHERIT_SHOP_CODE\"},"
                + "{\"NAME\":\"INHERIT_SHOP_LAT\"},{\"NAME\":\"INHERIT_SPECIFIC_TYPE\"},{\"NAME\":\"ROLE_ID\"},"
                + "{\"NAME\":\"ROLE_NAME\"},{\"NAME\":\"SHOP_MANAGED\"}],\"RESULT_DATA\":" + rows + "}]}";
        UserDTO user = new UserDTO();
        user.parseFromMessage(new Gson().fromJson(json, MessageResult.class));
        return user;
    }

    /** The login row gives the user, the shop every screen reads and the role the driver list sends. */
    @Test
    public void loginRowFillsUserShopAndRole() {
        UserDTO user = parse("[[\"gsnpp\",\"7\",\"7\",\"2\",\"NPP_HN\",\"21.03\",\"2\",\"3\",\"GS\",\"2\"]]");
        assertEquals("gsnpp", user.getUserName());
        assertEquals(7, user.getInheritId());
        assertEquals("2", user.getInheritShopId());
        assertEquals(2, user.getInheritSpecificType());
        assertEquals(2, user.getShopManaged().shopId);
        assertEquals("NPP_HN", user.getShopManaged().shopCode);
        assertEquals(21.03, user.getShopManaged().shopLat, 1e-9);
        assertEquals("GS", user.getListRole().get(0).roleName);
        assertEquals(1, user.getLoginState());
    }

    /** A wrong password answers no row: no user name, which LoginView reports as a bad login. */
    @Test
    public void noRowLeavesNoUser() {
        UserDTO user = parse("[]");
        assertNull(user.getUserName());
        assertEquals(0, user.getLoginState());
    }
}
