/*
 * Holds the string constants shared by the SOA layer: map keys for fields carried in SCTP packets
 * and service maps, command-type names, choreography markers, numeric error codes and paths for
 * dynamically generated classes. Error codes are compared as text. Callers in this package treat
 * an empty error, "0" or "00000000" as success, so no code here collides with a success value.
 */
package cn.com.lanbemex.foundation.architectures.soa;

/**
 * Every field is a public final static String set from a literal, so the Java compiler copies each
 * value into the classes that use it; after changing a value, those classes must be recompiled to
 * see the new text.
 */
public class Constants {
    //SoaServiceVO必用
    public final static String JDLS_SOA_SERVICE_ID_KEY="_jdlsSoaServiceId";
    //sctp通讯数据包为SoaService的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_SERVICE_KEY="SoaService";
    //sctp通讯数据包为SoaServiceReload的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_RELOAD_KEY="SoaServiceReload";
    //获取agent监控信息的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_MONITOR_AGENT_GET_KEY="_getAgentMonitorData";
    //设置agent上传监控信息的间隔时间
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_MONITOR_AGENT_SET_KEY="_setAgentMonitorData";

    //sctp通讯数据包为SoaServiceVO装载的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_LOAD="SoaServiceUDDILoad";
    //sctp通讯数据包为SoaServiceVO心跳的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_HEART="SoaServiceUDDIHeart";
    //sctp通讯数据包为SoaServiceVO归还的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_TOKEN_RETURN="SoaServiceUDDITokenReturn";
    //客户端向合作方UDDI服务器直接申请Token面临网络不通或其他原因申请超时，那么允许微服务如果看到这个关键字则由UDDI转发请求到合作方UDDI服务器，由合作方UDDI服务器分配token
    public final static String JDLS_SOA_TOKEN_FROM_PARTER_REQUEST="__soa_request_token_from_parter_uddi_server___";
    //sctp通讯数据包为SoaServiceVO申请Token的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_TOKEN_GET="SoaServiceUDDITokenGet";
    //sctp通讯数据包为SoaServiceVO从UDDI申请UDDI配置信息的常量
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_CONFIG="SoaServiceUDDIConfigSet";
    //sctp通讯数据包为SoaServiceVO从UDDI服务器为备份服务器从主服务器拷贝内存内容到备份服务器上面。
    public final static String JDLS_SOA_SCTP_COMMAND_TYPE_UDDI_MEM_COPY="SoaServiceUDDIMemCopy";

    //客户端向UDDI服务器申请注册时的监听端口。
    public final static String JDLS_SOA_UDDI_CLIENT_REGISTER_MONOTOR_ADDRESS="_client_register_to_uddi_server_";


    /**
     * Both sides of an exchange must use these exact strings, because a key written under one text
     * cannot be read back under another.
     */
    public final static String JDLS_SOA_SCTP_SERVICE_ID_KEY="_soa_serviceId";
    public final static String JDLS_SOA_SCTP_USER_ID_KEY="_soa_userId";
    public final static String JDLS_SOA_SCTP_PASSWORD_KEY="_soa_password";
    public final static String JDLS_SOA_SCTP_TRANSACTION_KEY="_soa_globalTransaction";
    public final static String JDLS_SOA_SCTP_SERVICE_DESC_KEY="_soa_serviceDescription";
    public final static String JDLS_SOA_SCTP_SERVICE_CONTEXT_KEY="_soa_serviceContext";
    public final static String JDLS_SOA_SCTP_CLIENT_IP_KEY="_soa_clientIp";
    public final static String JDLS_SOA_SCTP_CLIENT_SOA_LISTEN_PORT="_soa_clientContainerListenPort";
    /**
     * This is a plain host name value, unlike the underscore-prefixed keys around it.
     */
    public final static String JDLS_SOA_SCTP_LOCALHOST="localhost";

    /**
     * TestUDDIServerThread reads the granted token number from a requestToken result under this
     * key and passes it to returnToken when the probe succeeds.
     */
    public final static String JDLS_SOA_SCTP_CLIENT_TOKEN_NO_KEY="_soa_tokenNo";

    public final static String JDLS_SOA_SCTP_UDDI_SERVER_IP_KEY="_soa_uddiServerIp";
    public final static String JDLS_SOA_SCTP_UDDI_SERVER_PORT_KEY="_soa_uddiServerPort";
    public final static String JDLS_SOA_SCTP_UDDI_SERVER_PASSWORD_KEY="_soa_uddiServerPassword";

    /**
     * Its value is the same text as its own name, unlike the underscore-prefixed keys around it.
     */
    public final static String SCTP_CLIENT_HEAR_COMMAND_TYPE="SCTP_CLIENT_HEAR_COMMAND_TYPE";
    //UDDI返回的上次选中的最空闲的业务系统Container名字
    public final static String JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_NAME_KEY="_soa_containerServerName";
    //UDDI返回的上次选中的最空闲的业务系统Container的IP地址
    public final static String JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_IP_KEY="_soa_containerServerIp";
    //UDDI返回的上次选中的最空闲的业务系统Container的Port地址
    public final static String JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_PORT_KEY="_soa_containerServerPort";
    //UDDI返回的上次选中的最空闲的业务系统Container的Password地址
    public final static String JDLS_SOA_SCTP_SELECT_CONTAINER_SERVER_PASSWORD_KEY="_soa_containerServerPassword";
    //用户使用JSCoreTransaPOJO配合异步应答队列的时候，会在subMap中传递这个参数，告诉具体的服务Handle，由于该参数的存在，Handle要使用jm.setSoaAsync（true)来设置支持异步应答模式。否则当使用openSession()获取链接的时候，系统会抛出异常，
    //停止服务的执行，因为服务其实对数据库处理需要在当前链接上面完成，如果这里采用默认的openSession()模式，则数据变更就不在当前链接里面处理。而当前相关联的一致性就无法得到保障。
    public static final String JDLS_SOA_SCTP_ENABLE_SUPPORT_ASYN_MODE="_soa_enableSupportAsynMode";

    //SoaService发布到UDDI的时候，附带的BUSINESS值，由于一个BUSINESS可以指定多个
    //kv，所有在UDDI服务器上的数据结构是，_soa_uddiServerBusinessType:businessName
    //_soa_uddiServerBusinessTypeValue:serviceBusinessValue。但是在CoreTransa中，是通过在subMap中设置featureComb去控制本值的传递，这个值可以传递指定的请求数据样本资源
    //比如——深圳，免个。具体格式为_soa_uddiServerBusinessTypeValue=深圳&&免个
    public final static String JDLS_SOA_SCTP_UDDI_BUSINESS_TYPE_VALUE_KEY="_soa_uddiServerBusinessTypeValue";
    //SoaService发布到UDDI的时候，附带的DataSize值，由于一个数据块指定多个
    //kv，所有在UDDI服务器上的数据结构是，_soa_uddiServerDataSize:typeName
    //_soa_uddiServerDataSizeValue:2008-10 。但是在CoreTransa中，是通过在subMap中设置featureComb去控制本值的传递，这个值可以传递指定的请求数据样本资源
    //比如——2008-10，500个账号。具体格式为_soa_uddiServerDataSizeValue=2008-10&&500个账号。
    public final static String JDLS_SOA_SCTP_UDDI_DATA_SIZE_VALUE_KEY="_soa_uddiServerDataSizeValue";
    //调用方需要使用指定版本的SoaServiceVO,这个时候需要在subMap中设置_soa_uddiServerContainerVersion=21
    public final static String JDLS_SOA_SCTP_UDDI_CONTAINER_VERSION_KEY="_soa_uddiServerContainerVersion";
    //调用指定微服务实例，或者进行内部webservice应答查询者使用到的主键，该值由UDDI在订阅的时候通知给请求者
    public final static String JDLS_SOA_SCTP_UDDI_SERVER_ID_KEY="_soa_uddiServerId";
    //用户使用JSCoreTransaPOJO配合异步应答队列的时候，会在subMap中传递这个参数，用于在UDDI上登记回调业务系统的主键
    public static final String JDLS_SOA_SCTP_UDDI_CLIENT_NAME_KEY="_soa_uddiClientName";

    //用户使用jm.doSoaService()或者jm.doJCoreTransaService()的时候，可以在VO中传递这个参数，告诉SOA自动申请的Token，由于可能客户端的框架在进行SOA请求的时候已经申请了Token，如果再次申请就会造成不合理的浪费。
    public final static String JDLS_SOA_SCTP_AUTO_REQUEST_TOKEN="_soa_autoRequestToken";

    //UDDI再给微服务实例，请求Token处理的时候，需要填充本输出参数，UDDI_SERVER_TEST，给调用委托服务实例的应答输出。
    public final static String JDLS_SOA_SCTP_REQUEST_TOKEN_WASTE_TIME="soaRequestTokenWasteTime";
    //调用服务在UDDI上面消耗的时间，无论是老的同步方式还是新的异步调用configuration.getUDDIClient().getServicesInstanceFromUDDIServer方式，都是在这个属性中返回UDDI服务器硬盘上做sourceTable的插入，并且在内存中查找出最空闲的权功实例地址，需要花费的耗时操作
    public final static String JDLS_SOA_SCTP_INVOKE_SOA_TOTAL_WASTE_TIME="_soa_invokeSoaTotalWasteTime";
    //调用服务在微服务实例总的服务耗时,接在业务系统调用后响应消息的属性里。无论是异步方式还是同步方式，都会在logWasteTime记录本值内容
    public final static String JDLS_SOA_SCTP_SOA_SERVER_EXECUTE_TOTAL_WASTE_TIME="soaExecuteTotalWasteTime";

    public static final String JDLS_SOA_CHOREOGRAPHY_START_NODE_ID = "start";

    public static final String JDLS_SOA_CHOREOGRAPHY_END_NODE_ID = "end";

    /**
     * The opening and closing delimiters are one character each but kept as String, so they can be
     * passed straight to String methods such as indexOf or startsWith.
     */
    public static final String JDLS_SOA_CHOREOGRAPHY_PARAM_VAR_START_CHAR="[";

    public static final String JDLS_SOA_CHOREOGRAPHY_PARAM_VAR_END_CHAR="]";


    /**
     * TestUDDIServerThread tests a token result's error with startsWith on this code, so any error
     * text beginning with 99999999 is handled as an unreachable network and the thread keeps
     * retrying.
     */
    public final static String JDLS_SOA_ERROR_SCTP_CONNECT = "99999999";
    public final static String JDLS_SOA_ERROR_SCTP_HANDLE = "99999998";



    public final static String JDLS_SOA_ERROR_TOKEN_REQUEST_LOOP = "99999778";


    /**
     * These handle-side codes are all eight-digit strings starting with 99999, so none of them
     * equals the success values "0" or "00000000".
     */
    public final static String JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND = "99999989";
    public final static String JDLS_SOA_ERROR_HANDLE_ACCESS = "99999988";
    public final static String JDLS_SOA_ERROR_HANDLE_VALIDATE = "99999987";
    public final static String JDLS_SOA_ERROR_HANDLE_CREATE_SERVICE_INSTANCE_FAIL = "99999986";
    public final static String JDLS_SOA_ERROR_HANDLE_CREATE_VO_INSTANCE_FAIL = "99999985";
    public final static String JDLS_SOA_ERROR_HANDLE_EXCEPTION = "99999984";

    public final static String JDLS_SOA_ERROR_HANDLE_CONTAINER_NOT_FOUND = "99999980";
    public final static String JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND = "99999982";
    public final static String JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL = "99999981";
    public final static String JDLS_SOA_ERROR_HANDLE_INIT_ERROR = "99999983";
    public final static String JDLS_SOA_ERROR_HANDLE_CONNECT_ERROR = "99999984";


    /**
     * The same package appears in dotted class-name form, then in slash form with a trailing slash
     * for building file paths, then as a bare folder name; keep the first two in step when
     * changing either.
     */
    public final static String JDLS_SOA_DYNAMIC_CLASSPATH="cn.com.dalderix.choreography.dynamic";
    public final static String JDLS_SOA_DYNAMIC_FILEPATH="cn/com/dalderix/choreography/dynamic/";
    public final static String JDLS_SOA_DYNAMIC_JAVAPATH="dynamcJava";


    /**
     * The two keys are separate, so the acknowledgement timeout and the data timeout can be set
     * independently.
     */
    public static final String JDLS_SOA_SCTP_REC_ACK_TIMEOUT = "_jdls_soa_sctp_rec_ack_timeout";

    public static final String JDLS_SOA_SCTP_REC_DATA_TIMEOUT = "_jdls_soa_sctp_rec_data_timeout";


    public static final String SERVYOU_SINGLE_REQUEST_LOG_DEBUG = "_servyou_single_request_log_debug";
    public static final String SERVYOU_REQUEST_SERVER_LIST = "_servyou_request_link_server_list";

    /**
     * 设置日志级别
     */
    public static final String RESET_SYSTEM_LOG_LEVEL="_reset_system_log_level";




    /**
     * 过期字段
     */
    public final static String DLS_SOA_DYNAMIC_CLASSPATH="cn.com.dalderix.choreography.dynamic";
    /**
     * These DLS_ names hold exactly the same values as the JDLS_SOA_DYNAMIC_ fields above, so code
     * using either set resolves to the same package and paths.
     */
    public final static String DLS_SOA_DYNAMIC_FILEPATH="cn/com/dalderix/choreography/dynamic/";
    public final static String DLS_SOA_DYNAMIC_JAVAPATH="dynamcJava";


}
