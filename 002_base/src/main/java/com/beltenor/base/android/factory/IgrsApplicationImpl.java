/*
 * Routes packets from the user and device connections to listeners registered per namespace, and
 * builds and sends outgoing messages. Each connection has its own pair of maps: one for IQ
 * listeners, one for extension listeners. Incoming TopBaseIQ packets go to the listeners of their
 * namespace. Incoming normal Messages go to the listeners of the first registered namespace found
 * as an extension. The public add methods register a Smack provider for element "query" plus a
 * wrapper that turns raw packets into calls on the application's listener; all send methods go out
 * through sendPacketFromUser.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsApplication;
import com.beltenor.base.android.listener.IgrsNormalMsgListener;
import com.beltenor.base.android.listener.IgrsRealTimeMsgListener;
import com.beltenor.base.android.packet.IgrsMessage;
import com.beltenor.base.android.provider.IgrsExtProvider;
import com.beltenor.base.android.provider.IgrsIQProvider;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.protocol.IQImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * IGRS应用层的默认实现.
 * <p>
 * <p>
 *         IgrsApplicationImpl.java
 */
final class IgrsApplicationImpl implements IgrsApplication {

    /**
     * Read once when the class loads; a sender whose user ID equals this host is reported to
     * application listeners as a null user ID.
     */
    private static String host = Config.getKey("igrs.server.host");
    private PacketListener userPacketListener = null;
    private PacketListener devicePacketListener = null;

    /**
     * Keyed by namespace; each value lists the listeners to call for packets in that namespace.
     * The User and Device maps are kept apart so each connection's listener only reaches its own
     * registrations.
     */
    private Map<String, List<IgrsIQListener>> map_IQL_User = null;
    private Map<String, List<IgrsExtListener>> map_ExtL_User = null;
    private Map<String, List<IgrsIQListener>> map_IQL_Device = null;
    private Map<String, List<IgrsExtListener>> map_ExtL_Device = null;

    protected Vector<IgrsRealTimeMsgListener> realTimeMsgListeners = new Vector<IgrsRealTimeMsgListener>();

    protected Vector<IgrsNormalMsgListener> normalMsgListeners = new Vector<IgrsNormalMsgListener>();

    /**
     * 构造函数，具体不能实例化请参考此类实现接口，并且修饰为 final ，用户可以参考此类自定义实现<BR>
     * 初始化IgrsApplication
     */
    protected IgrsApplicationImpl() {
        // The maps are ConcurrentHashMap because registration and packet dispatch may run on
        // different threads.
        this.map_IQL_User = new ConcurrentHashMap<String, List<IgrsIQListener>>();
        this.map_ExtL_User = new ConcurrentHashMap<String, List<IgrsExtListener>>();
        this.map_IQL_Device = new ConcurrentHashMap<String, List<IgrsIQListener>>();
        this.map_ExtL_Device = new ConcurrentHashMap<String, List<IgrsExtListener>>();
        // Must run before the registration below so that non-null listeners are passed to the
        // core.
        init_PacketListener();
        // When no core instance exists yet, nothing is attached and no incoming packet reaches
        // these maps.
        if (IgrsCoreImpl.getIgrs() != null) {
            IgrsCoreImpl.getIgrs().addPacketListenerToUser(userPacketListener);
            IgrsCoreImpl.getIgrs().addPacketListenerToDevice(devicePacketListener);
        }
    }

    /**
     * 解析 Packet 包
     *
     * @param map    需要通知的监听集合
     * @param packet 数据包
     */
    private void parseIQ(Map<String, List<IgrsIQListener>> map, Packet packet) {
        // The cast holds because both packet listeners only call this after an instanceof
        // TopBaseIQ check.
        TopBaseIQ topBaseIQ = (TopBaseIQ) packet;
        String ns = topBaseIQ.getNamespace();
        notify_IQListener(map, ns, topBaseIQ);
    }

    /**
     * 解析 Message 包
     *
     * @param map    需要通知的监听集合
     * @param packet 数据包
     */
    private void parseMessage(Map<String, List<IgrsExtListener>> map, Packet packet) {
        Message m = (Message) packet;
        Message.Type type = m.getType();
        String from = m.getFrom();
        // Only Message.Type.normal is dispatched; chat, error and other message types are dropped
        // here.
        if (type.equals(Message.Type.normal)) {
            notifyExtListener(map, from, m);
        }
    }

    private void init_PacketListener() {
        // Same routing as the device listener below, but bound to the user maps; IQs take
        // precedence over the Message check.
        userPacketListener = new PacketListener() {
            public void processPacket(Packet packet) {
                if (packet instanceof TopBaseIQ) {
                    parseIQ(map_IQL_User, packet);
                } else if (packet instanceof Message) {
                    parseMessage(map_ExtL_User, packet);
                }
            }
        };

        devicePacketListener = new PacketListener() {
            public void processPacket(Packet packet) {
                if (packet instanceof TopBaseIQ) {
                    parseIQ(map_IQL_Device, packet);
                } else if (packet instanceof Message) {
                    parseMessage(map_ExtL_Device, packet);
                }
            }
        };
    }

    /**
     * 通知IQ类型包的监听
     *
     * @param map     监听集合
     * @param ns      匹配NS
     * @param topBaseIQ 可信数据包
     */
    private void notify_IQListener(Map<String, List<IgrsIQListener>> map, String ns, TopBaseIQ topBaseIQ) {
        // A namespace with no registered list is ignored, so unclaimed IQs are silently dropped.
        if (map.containsKey(ns)) {
            List<IgrsIQListener> list = map.get(ns);
            // Listeners run in registration order on the thread that delivered the packet.
            for (IgrsIQListener iqListener : list) {
                if (iqListener != null) {
                    iqListener.processIQ(ns, topBaseIQ);
                }
            }
        }
    }

    private void changeIQListener(Map<String, List<IgrsIQListener>> map, IgrsIQListener iqListener, String nameSpace) {
        if (map.containsKey(nameSpace)) {
            List<IgrsIQListener> list = map.get(nameSpace);
            // A listener already in the list is not added twice, so registering the same object
            // again for one namespace gives one callback, not two.
            if (!list.contains(iqListener)) {
                list.add(iqListener);
                map.remove(nameSpace);
                map.put(nameSpace, list);
            }
        } else {
            // A copy-on-write list lets a dispatch loop iterate safely while another thread adds a
            // listener to the same namespace.
            List<IgrsIQListener> list = new CopyOnWriteArrayList<IgrsIQListener>();
            list.add(iqListener);
            map.put(nameSpace, list);
        }
    }

    private void addIQListener(Map<String, List<IgrsIQListener>> map, IgrsIQListener iqListener, String elementName, String nameSpace, IQProvider iqProvider) {
        // The provider is registered before the listener, so the parser for ("query", nameSpace)
        // is in place when matching packets start reaching the map.
        ProviderManager.getInstance().addIQProvider(elementName, nameSpace, iqProvider);
        changeIQListener(map, iqListener, nameSpace);
    }

    /**
     * 通知EXT类型包的监听
     *
     * @param map     监听集合
     * @param from    发送地
     * @param message Message包
     */
    private void notifyExtListener(Map<String, List<IgrsExtListener>> map, String from, Message message) {
        // The message is matched against registered namespaces rather than the other way round, so
        // extensions with unregistered namespaces are never looked at.
        Set<?> set = map.entrySet();
        if (set != null) {
            Iterator<?> iterator = set.iterator();
            while (iterator.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, List<IgrsExtListener>> entry = (Map.Entry<String, List<IgrsExtListener>>) iterator.next();
                String ns = entry.getKey();
                // Each registered namespace is looked up as an extension on the message, in
                // the map's iteration order.
                PacketExtension ext = message.getExtension(ns);
                // If no registered namespace appears on the message, the loop ends without calling
                // anyone.
                if (ext != null) {
                    List<IgrsExtListener> list = map.get(ns);
                    for (IgrsExtListener extL : list) {
                        extL.processExt(from, ns, ext);
                    }
                    // Stops after the first matching namespace; for a message carrying extensions
                    // of namespaces A and B, both registered, only one of the two lists is
                    // notified, depending on map order.
                    break;
                }
            }
        }
    }

    private void changeExtListener(Map<String, List<IgrsExtListener>> map, IgrsExtListener extListener, String nameSpace) {
        if (map.containsKey(nameSpace)) {
            List<IgrsExtListener> list = map.get(nameSpace);
            if (!list.contains(extListener)) {
                list.add(extListener);
                map.remove(nameSpace);
                map.put(nameSpace, list);
            }
        } else {
            List<IgrsExtListener> list = new CopyOnWriteArrayList<IgrsExtListener>();
            list.add(extListener);
            map.put(nameSpace, list);
        }
    }

    private void addExtListener(Map<String, List<IgrsExtListener>> map, IgrsExtListener extListener, String elementName, String nameSpace, PacketExtensionProvider extProvider) {
        ProviderManager.getInstance().addExtensionProvider(elementName, nameSpace, extProvider);
        changeExtListener(map, extListener, nameSpace);
    }

    private void addIgrsRealTimeMsgListener(Map<String, List<IgrsIQListener>> map, String elementName, String nameSpace,
                                            IQProvider iqProvider, final IgrsRealTimeMsgListener realTimeMsgListener) {
        // Wraps the application listener: splits the sender's full ID into user ID and resource,
        // maps the IQ type to RealTimeMsgType, and hands over the IQ body.
        IgrsIQListener iQListener = new IgrsIQListener() {

            @Override
            public void processIQ(String ns, IQ iq) {
                TopBaseIQ topBaseIQ = (TopBaseIQ) iq;
                String from = iq.getFrom();

                IQ.Type type = iq.getType();

                String userId = IgrsUtil.getUserIdByFullID(from);
                String context = IgrsUtil.getResourceByFullID(from);
                IgrsType.RealTimeMsgType msgType = IgrsTypeHelper.getRealTimeMsgType(type);

                // A packet from the server host itself is reported with userId null, so the
                // application can tell server messages from user messages.
                if (userId.equals(host)) {
                    userId = null;
                }
                // Error IQs are swallowed here and never reach the application listener.
                if (!type.equals(IQ.Type.ERROR)) {
                    if (realTimeMsgListener != null) {
                        realTimeMsgListener.processRealTimeMsg(userId, context, ns, topBaseIQ.getBody(), msgType);
                    }
                }
            }
        };
        addIQListener(map, iQListener, elementName, nameSpace, iqProvider);
    }

    private void addIgrsNormalMsgListener(Map<String, List<IgrsExtListener>> map, String elementName, String nameSpace,
                                          PacketExtensionProvider extProvider, final IgrsNormalMsgListener normalMsgListener) {
        IgrsExtListener extListener = new IgrsExtListener() {

            @Override
            public void processExt(String from, String nameSpace, PacketExtension ext) {
                // The resource part of the sender's full ID is passed on as the device name.
                String userId = IgrsUtil.getUserIdByFullID(from);
                String deviceName = IgrsUtil.getResourceByFullID(from);
                if (userId.equals(host)) {
                    userId = null;
                }
                if (normalMsgListener != null) {
                    // the message's xml: the inner XML of its extension (IgrsExtProvider)
                    normalMsgListener.processNormalMsg(userId, deviceName, nameSpace, ((TopCommonPacketExtension) ext).payloadToXML());
                }
            }
        };
        addExtListener(map, extListener, elementName, nameSpace, extProvider);
    }

    @Override
    public void addIgrsNormalMsgListener_To_User(IgrsNormalMsgListener normalMsgListener, String nameSpace) {
        // All four public add methods share element name "query"; only the namespace, the
        // connection's map and the provider type differ.
        addIgrsNormalMsgListener(map_ExtL_User, "query", nameSpace, new IgrsExtProvider(), normalMsgListener);
    }

    @Override
    public void addIgrsRealTimeMsgListener_To_User(IgrsRealTimeMsgListener realTimeMsgListener, String nameSpace) {
        addIgrsRealTimeMsgListener(map_IQL_User, "query", nameSpace, new IgrsIQProvider(), realTimeMsgListener);
    }

    @Override
    public void addIgrsRealTimeMsgListener_To_Device(IgrsRealTimeMsgListener realTimeMsgListener, String nameSpace) {
        addIgrsRealTimeMsgListener(map_IQL_Device, "query", nameSpace, new IgrsIQProvider(), realTimeMsgListener);
    }

    @Override
    public void addIgrsNormalMsgListener_To_Device(IgrsNormalMsgListener normalMsgListener, String nameSpace) {
        addIgrsNormalMsgListener(map_ExtL_Device, "query", nameSpace, new IgrsExtProvider(), normalMsgListener);
    }

    @Override
    public int igrs_Send_Normal_Msg_To_User(String userid, String deviceName, String ns, String xml) {
        // Overwritten by the send result; unlike the device methods, this one always sends.
        int ret = 2010;
        String to = null;
        // A null userid leaves the recipient null, and the message is still built and sent with no
        // to address.
        if (userid != null) {
            to = IgrsUtil.getFullID(userid, deviceName);
        }

        IgrsMessage msg = new IgrsMessage(to);
        msg.addExtension(new DefaultExt("query", ns, xml));
        // Sent over the user connection; the return value is whatever the core's send reports.
        ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);

        return ret;
    }

    @Override
    public int igrs_Send_RealTime_Msg_To_User(String userId, String deviceName, String nameSpace, String xml, IgrsType.RealTimeMsgType realTimeMsgType) {
        int ret = 2010;
        String to = null;
        if (userId != null) {
            to = IgrsUtil.getFullID(userId, deviceName);
        }
        ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(newRealTimeMsg(to, nameSpace, xml, realTimeMsgType));
        return ret;
    }

    @Override
    public int igrs_Send_Normal_Msg_To_Device(String deviceId, String nameSpace, String xml) {
        // TODO 设备自身消息，设备的客人端都会收到？还是只有对应连接的客户端？？？？
        int ret = 2010;
        String to = null;

        // With a null deviceId nothing is sent and the initial value is returned unchanged.
        if (deviceId != null) {
            // A device's full ID uses the device ID as both user ID and resource, e.g. "d1"
            // becomes getFullID("d1", "d1").
            to = IgrsUtil.getFullID(deviceId, deviceId);
            IgrsMessage msg = new IgrsMessage(to);
            msg.addExtension(new DefaultExt("query", nameSpace, xml));
            ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);
        }

        return ret;
    }

    @Override
    public int igrs_Send_RealTime_Msg_To_Device(String deviceId, String nameSpace, String xml, IgrsType.RealTimeMsgType realTimeMsgType) {
        // Same null rule as the normal device send: no deviceId, no packet, initial value
        // returned.
        int ret = 2010;
        String to = null;
        if (deviceId != null) {
            to = IgrsUtil.getFullID(deviceId, deviceId);
            // TODO 设备的客户端都会收到？还是只有对服务连接的客户端？？？？
            ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(newRealTimeMsg(to, nameSpace, xml, realTimeMsgType));
        }
        return ret;
    }

    /** a real-time message: an IQ of the message's type, which IgrsIQProvider reads on the listener side */
    private static IQ newRealTimeMsg(String to, String nameSpace, String xml, IgrsType.RealTimeMsgType realTimeMsgType) {
        // The IQ carries the XML payload under element "query" in the given namespace, matching
        // what the IgrsIQProvider registrations on the receiving side parse.
        IQImpl iq = new IQImpl("query", nameSpace, xml);
        iq.setTo(to);
        // The enum constant's name is turned into an IQ type by Smack, so RealTimeMsgType names
        // must correspond to IQ type names; the receiving wrapper maps the IQ type back with
        // IgrsTypeHelper.
        iq.setType(IQ.Type.fromString(realTimeMsgType.name()));
        return iq;
    }

    /**
     * Bypasses the namespace maps: the given listener sees every packet of the user connection
     * unfiltered.
     */
    public void addPacketListenerToUser(PacketListener packetListener) {
        IgrsCoreImpl.getIgrs().addPacketListenerToUser(packetListener);
    }

    /**
     * Sends any packet as is through the user connection and returns the core's result code.
     */
    public int send_Packet_From_User(Packet packet) {
        return IgrsCoreImpl.getIgrs().sendPacketFromUser(packet);
    }
}
