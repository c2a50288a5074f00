/*
 * A plain bean holding a BaseVO and a password string through getters and setters, with a main
 * that only prints a fixed string; both fields start as null.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.action.BaseVO;

public class TestDomain {
    private BaseVO vo;

    private String password;

    public TestDomain() {
    }

    public String getPassword() {
        return password;
    }

    public BaseVO getVo() {
        return vo;
    }


    public static void main(String[] args) {
        System.out.println("121212122");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVo(BaseVO vo) {
        this.vo = vo;
    }

}
