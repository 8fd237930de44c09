// Stand-in for the com.myths SDK's role and order data; the SDK is not rebuilt here.
package com.myths.localbeans;

public class GameRoleBean {
    private String gameZoneId, roleId, roleName, createRoleTime, gameExt, productId, gameOrderId;
    private int level, vipLevel, gameCoin;

    public void setGameZoneId(String gameZoneId) { this.gameZoneId = gameZoneId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setCreateRoleTime(String createRoleTime) { this.createRoleTime = createRoleTime; }
    public void setGameExt(String gameExt) { this.gameExt = gameExt; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setGameOrderId(String gameOrderId) { this.gameOrderId = gameOrderId; }
    public void setLevel(int level) { this.level = level; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
    public void setGameCoin(int gameCoin) { this.gameCoin = gameCoin; }

    @Override
    public String toString() {
        return "GameRoleBean{gameZoneId=" + gameZoneId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", level=" + level + ", vipLevel=" + vipLevel + ", createRoleTime=" + createRoleTime
                + ", gameExt=" + gameExt + ", gameCoin=" + gameCoin + ", productId=" + productId
                + ", gameOrderId=" + gameOrderId + "}";
    }
}
