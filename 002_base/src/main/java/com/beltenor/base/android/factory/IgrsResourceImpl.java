/*
 * Implements resource sharing between peers: browsing a peer's shared folders, pushing a file to a
 * peer and pulling a file from one, and it also answers the same requests from others. An outgoing
 * browse is a synchronous IQ round trip run on a worker thread, and a put hands the file straight
 * to the core's sendFile. A Get records its packet ID in downLoadList_Get before sending. The
 * responding side passes that ID to sendFile. process() then checks an incoming request's
 * description against the recorded IDs, which separates an awaited download from a push, and a
 * push goes to the registered p2p listeners instead.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsResource;
import com.beltenor.base.android.listener.IgrsP2pBrowseListener;
import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.listener.IgrsP2pListener;
import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.listener.IgrsP2pRemoveListener;
import com.beltenor.base.android.resource.P2pBrowse;
import com.beltenor.base.android.resource.P2pDownLoad;
import com.beltenor.base.android.resource.P2pProvider;
import com.beltenor.base.android.resource.P2pResourceInfo;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/**
 * 该类封装了Igrs资源传输的具体实现
 * 
 */
final class IgrsResourceImpl implements IgrsResource, IgrsIQListener,
		IgrsFileTransferListener {
	/**
	 * 存储所有注册的IgrsP2p监听者
	 */
	private Vector<IgrsP2pListener> p2pListeners = new Vector<IgrsP2pListener>();
	/**
	 * 管理发送指令为Get的相关信息
	 */
	private Map<String, P2pResourceInfo> downLoadList_Get = new ConcurrentHashMap<String, P2pResourceInfo>();
	
	/**
	 * Registration happens only if the core exists when this object is built; otherwise no
	 * resource IQ or incoming file request ever reaches this instance.
	 */
	public IgrsResourceImpl(){
		if(IgrsCoreImpl.getIgrs() != null) {
			//注册IQ监听，用以处理接收到的资源指令
			IgrsCoreImpl.getIgrs().addIQListener(this, "query",
					"http://www.igrs.org/spec2.0/resource",
					new P2pProvider());
			//监听文件接收请求
			IgrsCoreImpl.getIgrs().addIgrsFileTransferListener(this);
		}
	}

	@Override
	public void addIgrsP2pListener(IgrsP2pListener p2pListener) {
		// The contains check keeps a listener from being added twice, so it is notified once per
		// request.
		if (!p2pListeners.contains(p2pListener)) {
			p2pListeners.addElement(p2pListener);
		}

	}

	@Override
	public void removeIgrsP2pListener(IgrsP2pListener resListener) {
		p2pListeners.remove(resListener);
	}

	@Override
	public List<ResourceInfo> igrs_Resource_Local_Browse(String sharedPath) {
		return IgrsResourceManager.getInstance().getSharedFilesByMediaStore();
	}

	@Override
	public int igrs_Resource_Set_Share(String localPath) {
		return 0;
	}

	@Override
	public int igrs_Resource_Remove_Share() {
		return IgrsResourceManager.getInstance().removeShare();
	}

	@Override
	public int igrs_Resource_P2P_Remove(String deviceId, String fileName,
			IgrsP2pRemoveListener p2pRemoveListener) {
		return 0;
	}

	@Override
	public int igrs_Resource_P2P_Browse(final String igrsId,
			final String context, final String sharedPath, final IgrsP2pBrowseListener listener) {
		// 2004 means there is no core. 2000 only means the request thread was started; the browse
		// result reaches the listener later, on that worker thread.
		int ret = 2004;
		if(IgrsCoreImpl.getIgrs() != null) {
			ret = 2000;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String to = IgrsUtil.getFullID(igrsId, context);
					//创建文件浏览请求的IQ
					P2pBrowse p2pBrowse = new P2pBrowse(to,
							sharedPath);
					//同步发送Browse指令
					IQ iq_receive = IgrsCoreImpl.getIgrs().send_SyncIQ_FromUser(p2pBrowse);
					// A reply that is not a P2pBrowse, including no reply at all, leaves the
					// listener uncalled.
					if(iq_receive instanceof P2pBrowse){
						//返回P2pBrowse指令，通知监听者
						P2pBrowse receive_p2pBrowse = (P2pBrowse)iq_receive;
						notify_P2pBrowseListener(receive_p2pBrowse,listener);
					}
				}
			}).start();
		}
		
		return ret;
	}

	@Override
	public void igrs_Resource_P2P_Put(String igrsId, String context,
			String filePath, IgrsP2pPutListener p2pPutListener) {
		// Without a core nothing is sent and the listener hears nothing. The null third argument
		// is where the answer to a Get passes the request ID; a put sends none.
		if(IgrsCoreImpl.getIgrs() != null){
			String to = IgrsUtil.getFullID(igrsId, context);
			File file = new File(filePath);
			//直接发送文件
			IgrsCoreImpl.getIgrs().sendFile(file, to,null, p2pPutListener);
		}
		
	}

	@Override
	public void igrs_Resource_P2p_Get(String igrsId, String context,
			String remotePath, String localPath, IgrsP2pGetListener p2pGetListener) {
		// Without a core the Get is dropped, nothing is recorded and the listener is never called.
		if(IgrsCoreImpl.getIgrs() != null){
			String to = IgrsUtil.getFullID(igrsId, context);
			//创建Get指令，指定下载路径
			P2pDownLoad p2pDownLoad = new P2pDownLoad(to,
					remotePath);
			//记录相关信息，等待对方发来文件后开始接收
			// (before the send: the peer's file may come before the send returns)
			downLoadList_Get.put(p2pDownLoad.getPacketID(), new P2pResourceInfo(igrsId,context,remotePath,localPath,p2pGetListener));
			//直接发送Get指令
			IgrsCoreImpl.getIgrs().sendPacketFromUser(p2pDownLoad);
		}
		
	}

	@Override
	public void processIQ(String ns, IQ iq) {
		final IQ.Type type = iq.getType();
		// Only the resource namespace is handled. For both packet kinds only GET requests trigger
		// work; ERROR is matched but does nothing.
		if (ns.equals("http://www.igrs.org/spec2.0/resource")) {
			// 从Igrs向本地发送文件浏览请求
			if (iq instanceof P2pBrowse) {
				final P2pBrowse p2pBrowse = (P2pBrowse) iq;
				if (type.equals(IQ.Type.GET)) {
					//处理文件浏览请求
					notify_P2p_Browse_Request(p2pBrowse);
				} else if (type.equals(IQ.Type.ERROR)) {
					
				}
				
			} else  if(iq instanceof P2pDownLoad){
				final P2pDownLoad p2pDownLoad = (P2pDownLoad) iq;
				if (type.equals(IQ.Type.GET)) {
					notify_P2p_DownLoad_Request(p2pDownLoad);
				} else if (type.equals(IQ.Type.ERROR)) {
					
				}
			}
		}
	}

	/**
	 * 通知p2pBrowse请求到目录，并返回该目录下所有可共享文件返回发起端
	 * @param p2pBrowse 发起端发来的请求文件浏览的IQ信息
	 */
	private void notify_P2p_Browse_Request(P2pBrowse p2pBrowse) {
		// The reply goes back to the sender and reuses the request's packet ID, as an XMPP IQ
		// result must, so the requester can pair it with its request.
		String to = p2pBrowse.getFrom();
		String id = p2pBrowse.getPacketID();
		String browsePath = p2pBrowse.getBrowsePath();
		//获取本地已分享目录下，所有文件夹和文件
		List<ResourceInfo> fileList = IgrsResourceManager.getInstance().getSharedFilesByBrowsePath(browsePath);
		P2pBrowse p2pBrowseReturn = new P2pBrowse(
				to, id, browsePath, fileList);
		IgrsCoreImpl.getIgrs().sendPacketFromUser(p2pBrowseReturn);
		
		
	}
	/**
	 * 通知p2pBrowse请求的结果给调用端
	 * @param p2pBrowse 浏览的结果
	 */
	private void notify_P2pBrowseListener(P2pBrowse p2pBrowse,IgrsP2pBrowseListener listener){
		IQ.Type type = p2pBrowse.getType();
		// Only a RESULT reaches the listener; an error reply or a null listener drops the file
		// list.
		if(type.equals(IQ.Type.RESULT)&&listener!=null){
			listener.receive(p2pBrowse.getFileList());
		}
	}
	/**
	 * 处理接收到的P2pDownLoad指令，向发起端发送所请求的文件
	 * @param p2pDownLoad 接收到的P2PDownLoad指令
	 */
	private void notify_P2p_DownLoad_Request(P2pDownLoad p2pDownLoad) {
		String to = p2pDownLoad.getFrom();
		String id = p2pDownLoad.getPacketID();
		String remotePath = p2pDownLoad.getRemotePath();
		//查找本地请求的文件
		File file = IgrsResourceManager.getInstance().getFileBySharePath(remotePath);
		//发送该文件
		if(IgrsCoreImpl.getIgrs() != null){
			// The request's packet ID goes along to sendFile; the requester's process() compares
			// the incoming transfer's description with its recorded Get IDs.
			IgrsCoreImpl.getIgrs().sendFile(file, to, id, null);
		}
	}


	/**
	 * 处理收到的文件传输请求
	 */
	@Override
	public void process(FileTransferRequest request) {
		String from = request.getRequestor();
		String igrsId = IgrsUtil.getUserIdByFullID(from);
		String context = IgrsUtil.getResourceByFullID(from);
		final IgrsFileTransferRequest igrsFileTransferRequest = new IgrsFileTransferRequest(request);
		final String id = request.getDescription();
		//如果不是本端Get请求的文件，通知监听者，不进行接收
		if(!downLoadList_Get.containsKey(id)){
			Enumeration<IgrsP2pListener> e = p2pListeners.elements();
			while (e.hasMoreElements()) {
				IgrsP2pListener p2pL = e.nextElement();
				p2pL.p2p_Put_Notify(igrsId,context,igrsFileTransferRequest);
			}
			return;
		}
		//否则，创建单独线程用于文件接收
		final IgrsP2pGetListener p2pGetListener = downLoadList_Get.get(id).getP2pGetListenre();
		// The accept runs on its own thread so this callback returns at once. It is given the
		// local path and listener recorded for that Get.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				igrsFileTransferRequest.accept(downLoadList_Get.get(id).localPath,p2pGetListener);
			}
		}).start();
		
	}
 
	@Override
	public String getUrlBypath(String path) {
		
		return IgrsResourceManager.getInstance().getUrlBypath(path);
	}

	

}
