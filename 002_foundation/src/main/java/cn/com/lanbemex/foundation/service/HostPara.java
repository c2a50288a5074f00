/*
 * Holds the connection settings for one named host: address, port, timeout and client IP. It also
 * keeps a use counter that only grows.
 */
package cn.com.lanbemex.foundation.service;

public class HostPara {

    private String name;
    private String ip;
    private int port;
    private int timeOut;
    private String client_ip;
    /**
     * Starts at 0 and is raised only through addUsedTimes.
     */
    private int usedTimes = 0;

    public HostPara() {
        super();
    }

    public HostPara(String name, String ip, int port, int timeOut, String client_ip) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.client_ip = client_ip;
        this.usedTimes = 0;
    }

    /**
     * Unlike the constructor, set leaves usedTimes unchanged, so the count survives a change of
     * settings.
     */
    public void set(String name, String ip, int port, int timeOut, String client_ip) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.client_ip = client_ip;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the timeOut
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * @return the client_ip
     */
    public String getClientIP() {
        return client_ip;
    }

    public void addUsedTimes() {
        this.usedTimes++;
    }

    public int getUsedTimes() {
        return usedTimes;
    }

    @Override
    public String toString() {
        return "Host Current Status[HostName:" + name + " IP:" + ip + " port:" + port + " timeOut:" + timeOut + " clientIP:" + client_ip + " usedTimes:" + usedTimes + "]";
    }
}
