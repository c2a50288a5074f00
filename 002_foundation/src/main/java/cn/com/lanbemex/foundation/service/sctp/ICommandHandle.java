package cn.com.lanbemex.foundation.service.sctp;

/**
 * Implemented per command type; the server looks up the implementation by the type string taken
 * from each request.
 */
public interface ICommandHandle {    
    /**
     * 供自定义的命令处理方法实现该接口
     * @param commandType
     * @param commandData
     * @return
     */
    public CommandHandleResult handle(String commandType,byte[] commandData);
}
