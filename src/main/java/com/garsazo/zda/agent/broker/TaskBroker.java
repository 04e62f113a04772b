package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.CacheManager;
import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.transport.PushManager;
import com.garsazo.platform.transport.PushMessageListener;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.AgentErrorUtil;
import com.garsazo.zda.agent.ConfigurationManager;
import com.garsazo.zda.agent.Credentials;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.agent.location.LocationSnapshot;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ActionEntry;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.CompressionSettings;
import com.garsazo.zda.ml.data.request.ConfigInfo;
import com.garsazo.zda.ml.data.request.LocationUpdate;
import com.garsazo.zda.ml.data.request.LocationUpdateListType;
import com.garsazo.zda.ml.data.request.Push;
import com.garsazo.zda.ml.data.request.SystemInfo;
import com.garsazo.zda.ml.data.request.TypedTimestamp;
import com.garsazo.zda.ml.data.request.TypedTimestampType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.DeviceIdentity;
import com.garsazo.zda.ml.data.response.DeviceStatus2;
import com.garsazo.zda.ml.data.response.DeviceStatusType;
import com.garsazo.zda.ml.data.response.PayloadFormat;
import com.garsazo.zda.ml.enums.ActionType;
import com.garsazo.zda.ml.enums.CompressionType;
import com.garsazo.zda.ml.enums.PushType;
import com.garsazo.zda.ml.enums.ResultTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Runs the agent's exchanges with the server one after another on its own thread. Each request is
 * an ML ClientRequest posted through the platform's HTTP transport to the "serverUrl" property (the
 * first authentication, before there is one, goes to the platform's discovery URL); each answer is
 * a DeviceConfig whose result status says whether the request was accepted. After a failed
 * exchange further ones wait for the configured HTTP back-off interval.
 */
public class TaskBroker implements Runnable, PushMessageListener {

	private Vector queue = new Vector();
	private Thread thread = null;
	private volatile boolean running = false;
	private boolean busy = false;

	private int failures = 0;
	private long lastFailure = 0;

	private Set cancelledXml = new HashSet();

	public synchronized void start() {
		if (!running || thread == null || !thread.isAlive()) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		running = false;
		synchronized (queue) {
			queue.notifyAll();
		}
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(15000);
			} catch (InterruptedException e) {
				DebugLog.logException("TaskBroker: interrupted stopping - " + e.getMessage());
			}
		}
	}

	/**
	 * Drops the tasks not started yet; their callbacks are not called.
	 */
	public void clearQueue() {
		synchronized (queue) {
			queue.removeAllElements();
		}
	}

	/**
	 * Waits, at most a minute, until every queued task has run.
	 */
	public void flushQueue() {
		long end = PlatformFacade.getElapsedRealtime() + 60000;
		synchronized (queue) {
			while (running && (busy || !queue.isEmpty())) {
				long left = end - PlatformFacade.getElapsedRealtime();
				if (left <= 0)
					break;
				try {
					queue.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * False while the back-off interval after the last failed exchange runs: the n-th failure in a
	 * row waits the n-th interval of the home or roaming list (the last one once the list ends).
	 */
	public synchronized boolean isHttpEnabled() {
		if (failures == 0)
			return true;
		Vector intervals = ZdaAgent.getInstance().getConfigManager().getHttpBackoffIntervals(DeviceInfo.isRoaming());
		if (intervals == null || intervals.isEmpty())
			return true;
		int seconds = ((Integer) intervals.elementAt(Math.min(failures, intervals.size()) - 1)).intValue();
		return PlatformFacade.getElapsedRealtime() >= lastFailure + seconds * 1000L;
	}

	private synchronized void recordResult(TaskResult result) {
		if (result == TaskResult.FAILED) {
			failures++;
			lastFailure = PlatformFacade.getElapsedRealtime();
			new EventReporter(EventReporter.EventType.HTTP_BACKOFF).logStart(Integer.toString(failures));
		} else if (result == TaskResult.SUCCEEDED) {
			failures = 0;
		}
	}

	private void enqueue(BrokerTask task, BrokerCallback callback, int id) {
		task.setCallback(callback, id);
		synchronized (queue) {
			queue.addElement(task);
			queue.notifyAll();
		}
	}

	@Override
	public void run() {
		while (running) {
			BrokerTask task;
			try {
				synchronized (queue) {
					while (running && queue.isEmpty()) {
						busy = false;
						queue.notifyAll();
						queue.wait();
					}
					if (!running)
						break;
					task = (BrokerTask) queue.remove(0);
					busy = true;
				}
			} catch (InterruptedException e) {
				continue;
			}

			try {
				task.execute();
			} catch (Exception e) {
				DebugLog.logException("TaskBroker: exception in " + task.getClass().getName() + " - " + e.getMessage());
			}
			recordResult(task.getResult());

			// Aux param 2 spaces the exchanges out, in milliseconds.
			try {
				int throttle = ZdaAgent.getInstance().getConfigManager().getAuxParamInt(2);
				if (throttle > 0)
					Thread.sleep(throttle);
			} catch (Exception e) {
				DebugLog.logVerbose("TaskBroker: no throttle - " + e.getMessage());
			}
		}
		synchronized (queue) {
			busy = false;
			queue.notifyAll();
		}
	}

	/**
	 * Posts the request and decodes the answer; null when nothing came back.
	 */
	static MlMessage exchange(BaseBrokerTask task, MlMessage request) throws Exception {
		DebugLog.logVerbose("TaskBroker: ML request - " + request.toString());
		byte[] response = task.transactBytes(MlCodec.encode(request));
		if (response == null)
			return null;
		MlMessage reply = MlCodec.decode(response);
		DebugLog.logVerbose("TaskBroker: ML response - " + reply.toString());
		return reply;
	}

	/**
	 * Tells the server which configurations this device holds and how recent they are; with
	 * resetTimestamps every timestamp is 0, asking for everything.
	 */
	private static void addConfigInfo(ClientRequest request, boolean resetTimestamps) {
		ConfigurationManager config = ZdaAgent.getInstance().getConfigManager();
		ConfigInfo info = (ConfigInfo) request.config.getValue();
		info.version.setValue2(PlatformFacade.getVersion());
		TypedTimestampType list = (TypedTimestampType) info.configInfoList.getValue();
		for (Iterator i = config.getConfigTypes().iterator(); i.hasNext();) {
			int type = ((Integer) i.next()).intValue();
			TypedTimestamp timestamp = list.create();
			timestamp.type.setValue2(type);
			timestamp.timestamp.setValue(resetTimestamps ? 0L : config.getLongSetting(type, 3001));
			list.addElement(timestamp);
		}
		ZdaAgent.getInstance().getTriggerManager().populateRequest(request, resetTimestamps);
		String language = DeviceInfo.getLanguage();
		if (language != null)
			request.language.setValue2(language);
	}

	/**
	 * Applies a configuration answer: the settings, the trigger groups and which of them are
	 * active, the device identity, and the server and inbox URLs; then the agent reloads its
	 * settings.
	 */
	private static void applyConfiguration(MlMessage msg) {
		ZdaAgent agent = ZdaAgent.getInstance();
		DeviceConfig config = (DeviceConfig) msg.getEntryValue(msg.response);
		if (config == null)
			return;

		agent.getConfigManager().update(msg);
		try {
			agent.getTriggerManager().setupTriggers(msg);
			agent.getTriggerManager().updateActiveGroups(agent.getConfigManager().getTriggerGroupIds());
		} catch (Exception e) {
			DebugLog.logException("TaskBroker: exception setting up triggers - " + e.getMessage());
		}

		DeviceIdentity identity = (DeviceIdentity) config.getEntryValue(config.credentials);
		Credentials creds = agent.getCredentials();
		if (identity != null && identity.valid.getBooleanOr(false) && creds.hasCredentials()) {
			creds.setCredentials(creds.getApiKey(), creds.getPassword(), identity.clientId.getStringOr(creds.getClientId()),
					identity.security.getIntOr2(0), identity.friendlyName.getStringOr(creds.getProjectName()));
		}

		DeviceConfigurationType configurations = (DeviceConfigurationType) config.getEntryValue(config.config);
		if (configurations != null) {
			configurations.resetIterator();
			DeviceConfiguration configuration;
			while ((configuration = (DeviceConfiguration) configurations.nextElement()) != null) {
				String serverUrl = configuration.serverUrl.getStringOr(null);
				if (serverUrl != null)
					agent.getPropertyStore().setValue("serverUrl", serverUrl);
				String inboxUrl = configuration.inboxUrl.getStringOr(null);
				if (inboxUrl != null)
					agent.getPropertyStore().setValue("inboxUrl", inboxUrl);
			}
		}

		new EventReporter(EventReporter.EventType.CONFIG_UPDATED).logStart(null);
		agent.reloadSettings();
	}

	// Configuration

	/**
	 * Asks the server for the configuration; callback gets the answer's MlMessage.
	 */
	public void requestConfiguration(boolean resetTimestamps, BrokerCallback callback) {
		enqueue(new ConfigurationTask(resetTimestamps), callback, 0);
	}

	/**
	 * Applies a configuration answer read from the stream, as if the server had sent it.
	 */
	public void setConfiguration(InputStream data, BrokerCallback callback) {
		enqueue(new LoadConfigurationTask(data), callback, 0);
	}

	/**
	 * Checks the credentials with the server; when it accepts them they are stored and the
	 * listener gets the client token.
	 */
	public void authenticateUser(String apiKey, String password, ZDAEventListener listener, boolean resetTimestamps) {
		enqueue(new AuthenticateTask(apiKey, password, listener, resetTimestamps), null, 0);
	}

	// Push

	/**
	 * Registers the device with the push service and tells the server its push id, or tells the
	 * server to stop pushing.
	 */
	public void registerForPush(boolean enable) {
		if (enable) {
			PushManager.setListener(this);
			PushManager.register();
			String id = PushManager.getRegistrationId();
			// Without an id yet, the push service's registration result calls this again.
			if (id != null)
				enqueue(new PushTask(id, true), null, 0);
		} else {
			PushManager.unsetListener();
			enqueue(new PushTask(PushManager.getRegistrationId(), false), null, 0);
		}
	}

	/**
	 * Message counts are fetched now and on every push.
	 */
	public void startMessageUpdates() {
		PushManager.setListener(this);
		enqueue(new CheckForMessagesTask(), null, 0);
	}

	@Override
	public void onMessage(String message) {
		new EventReporter(EventReporter.EventType.PUSH_RECEIVED).logStart(message);
		enqueue(new CheckForMessagesTask(), null, 0);
	}

	public void requestMessageCountUpdate(ZDAEventListener listener) {
		enqueue(new CheckForMessagesTask(listener), null, 0);
	}

	// Location updates

	/**
	 * Sends a location update; callback gets the LocationUpdateTask.
	 */
	public void sendUpdate(BrokerCallback callback, int id, boolean responseRequired, Set reasons, LocationSnapshot snapshot, List customData) {
		enqueue(new LocationUpdateTask(responseRequired, reasons, snapshot, customData), callback, id);
	}

	private static int batchSize() {
		int size = ZdaAgent.getInstance().getConfigManager().getIntSetting(1017);
		return size > 0 ? size : 10;
	}

	/**
	 * The number of cached updates waiting, counted up to one batch.
	 */
	public int getPendingCount() {
		int max = batchSize();
		return ZdaAgent.getInstance().getCacheManager().getItems(new int[max], new byte[max][], true);
	}

	/**
	 * Sends the cached updates, a batch at a time, oldest first.
	 */
	public void flushLocationCache() {
		enqueue(new CacheUploadTask(), null, 0);
	}

	// XML

	public void sendXml(int sequence, String xml, ZDAEventListener listener) {
		synchronized (cancelledXml) {
			cancelledXml.remove(Integer.valueOf(sequence));
		}
		enqueue(new XmlTask(sequence, xml, listener), null, sequence);
	}

	/**
	 * The answer to that request is not given to its listener.
	 */
	public void cancelXmlRequest(int sequence) {
		synchronized (cancelledXml) {
			cancelledXml.add(Integer.valueOf(sequence));
		}
	}

	// Identities

	public void getIdentities(ZDAEventListener listener) {
		enqueue(new IdentityTask(ActionType.KACTION_GET, null, null, listener), null, 0);
	}

	public void setIdentityValue(String key, String value, ZDAEventListener listener) {
		enqueue(new IdentityTask(ActionType.KACTION_SET, key, value, listener), null, 0);
	}

	public void removeIdentityValue(String key, ZDAEventListener listener) {
		enqueue(new IdentityTask(ActionType.KACTION_REMOVE, key, null, listener), null, 0);
	}

	// Device details and log

	public void sendDeviceInfo(boolean force) {
		enqueue(new DeviceInfoTask(force), null, 0);
	}

	/**
	 * Sends the agent's log.
	 */
	public void sendDeviceData() {
		enqueue(new LogTask(), null, 0);
	}

	private static class ConfigurationTask extends BaseBrokerTask {
		private boolean resetTimestamps;

		ConfigurationTask(boolean resetTimestamps) {
			super(ResultTypeEnum.KRESULT_CONFIGURATION);
			this.resetTimestamps = resetTimestamps;
		}

		@Override
		public void execute() {
			boolean success = false;
			MlMessage reply = null;
			try {
				refreshSettings();
				if (enabled) {
					MlMessage msg = buildRequest();
					addConfigInfo((ClientRequest) msg.request.getValue(), resetTimestamps);
					reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					if (config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_CONFIGURATION, null)) {
						applyConfiguration(reply);
						success = true;
					}
				}
			} catch (CredentialsExpiredException e) {
				DebugLog.logWarn("ConfigurationTask: " + e.getMessage());
			} catch (Exception e) {
				DebugLog.logException("ConfigurationTask: exception - " + e.getMessage());
			}
			notifyListener(success, reply);
		}
	}

	private static class LoadConfigurationTask extends BaseBrokerTask {
		private InputStream data;

		LoadConfigurationTask(InputStream data) {
			super(ResultTypeEnum.KRESULT_CONFIGURATION);
			this.data = data;
		}

		@Override
		public void execute() {
			boolean success = false;
			MlMessage msg = null;
			try {
				msg = MlCodec.decode(data);
				DeviceConfig config = (DeviceConfig) msg.getEntryValue(msg.response);
				if (config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_CONFIGURATION, null)) {
					applyConfiguration(msg);
					success = true;
				}
			} catch (Exception e) {
				DebugLog.logException("LoadConfigurationTask: exception - " + e.getMessage());
			}
			notifyListener(success, msg);
		}
	}

	private static class AuthenticateTask extends BaseBrokerTask {
		private String apiKey;
		private String password;
		private ZDAEventListener client;
		private boolean resetTimestamps;

		AuthenticateTask(String apiKey, String password, ZDAEventListener client, boolean resetTimestamps) {
			super(ResultTypeEnum.KRESULT_AUTHENTICATION);
			this.apiKey = apiKey;
			this.password = password;
			this.client = client;
			this.resetTimestamps = resetTimestamps;
		}

		@Override
		public void execute() {
			boolean success = false;
			int error = ApiConstants.ERROR_COMMUNICATION_FAILURE;
			try {
				ZdaAgent agent = ZdaAgent.getInstance();
				serverUrl = agent.getPropertyStore().getValue("serverUrl");
				if (serverUrl == null)
					serverUrl = PlatformFacade.getKeyServiceUrl();
				updateSettings(false);
				if (enabled) {
					MlMessage msg = new MlMessage();
					ClientRequest request = (ClientRequest) msg.request.getValue();
					request.guid.setValue2(agent.getGuidProvider().getGuid());
					request.api.setValue2(apiKey);
					request.password.setValue2(password);
					addConfigInfo(request, resetTimestamps);
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					if (config != null) {
						error = ApiConstants.ERROR_AUTHENTICATION_FAILURE;
						DeviceIdentity identity = (DeviceIdentity) config.getEntryValue(config.credentials);
						if (parseResponseResult(config, ResultTypeEnum.KRESULT_AUTHENTICATION, null)
								&& identity != null && identity.valid.getBooleanOr(false)) {
							Credentials creds = agent.getCredentials();
							creds.setCredentials(apiKey, password, identity.clientId.getStringOr(null),
									identity.security.getIntOr2(0), identity.friendlyName.getStringOr(null));
							applyConfiguration(reply);
							success = true;
							if (client != null)
								client.onAuthenticationComplete(creds.getClientToken());
						}
					}
				}
			} catch (Exception e) {
				DebugLog.logException("AuthenticateTask: exception - " + e.getMessage());
			}
			if (!success)
				AgentErrorUtil.reportError(client, error);
			notifyListener(success, this);
		}
	}

	private static class PushTask extends BaseBrokerTask {
		private String pushId;
		private boolean enable;

		PushTask(String pushId, boolean enable) {
			super(ResultTypeEnum.KRESULT_PUSH);
			this.pushId = pushId;
			this.enable = enable;
		}

		@Override
		public void execute() {
			boolean success = false;
			try {
				refreshSettings();
				if (enabled) {
					MlMessage msg = buildRequest();
					Push push = (Push) ((ClientRequest) msg.request.getValue()).push.getValue();
					if (pushId != null)
						push.pushId.setValue2(pushId);
					push.enable.setValue(enable);
					push.pushType.setValue(PushType.KPUSH_GCM);
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					success = config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_PUSH, null);
				}
			} catch (Exception e) {
				DebugLog.logException("PushTask: exception - " + e.getMessage());
			}
			notifyListener(success, this);
		}
	}

	private class XmlTask extends BaseBrokerTask {
		private int sequence;
		private String xml;
		private ZDAEventListener client;

		XmlTask(int sequence, String xml, ZDAEventListener client) {
			super(ResultTypeEnum.KRESULT_XML);
			this.sequence = sequence;
			this.xml = xml;
			this.client = client;
		}

		private boolean isCancelled() {
			synchronized (cancelledXml) {
				return cancelledXml.remove(Integer.valueOf(sequence));
			}
		}

		@Override
		public void execute() {
			boolean success = false;
			int error = ApiConstants.ERROR_COMMUNICATION_FAILURE;
			StringBuffer reason = new StringBuffer();
			try {
				if (isCancelled())
					return;
				refreshSettings();
				if (enabled) {
					MlMessage msg = buildRequest();
					CompressionSettings payload = (CompressionSettings) ((ClientRequest) msg.request.getValue()).user.getValue();
					payload.compression.setValue(CompressionType.KCOMPRESSION_NONE);
					payload.xml.setValue(xml.getBytes("UTF-8"));
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					if (config != null) {
						error = ApiConstants.ERROR_PROTOCOL_ERROR;
						PayloadFormat answer = (PayloadFormat) config.getEntryValue(config.user);
						byte[] bytes = answer != null ? answer.xml.getBytesOr(null) : null;
						if (parseResponseResult(config, ResultTypeEnum.KRESULT_XML, reason) && bytes != null) {
							success = true;
							if (!isCancelled() && client != null)
								client.onXmlResponse(sequence, new String(bytes, "UTF-8"));
						}
					}
				}
			} catch (CredentialsExpiredException e) {
				error = e.getErrorCode();
				reason.append(e.getMessage());
			} catch (Exception e) {
				DebugLog.logException("XmlTask: exception - " + e.getMessage());
				reason.append(e.getMessage());
			}
			if (!success)
				AgentErrorUtil.sendError(client, error, reason.toString());
			notifyListener(success, this);
		}
	}

	private static class IdentityTask extends BaseBrokerTask {
		private int action;
		private String key;
		private String value;
		private ZDAEventListener client;

		IdentityTask(int action, String key, String value, ZDAEventListener client) {
			super(ResultTypeEnum.KRESULT_IDENTITY);
			this.action = action;
			this.key = key;
			this.value = value;
			this.client = client;
		}

		private static Identity[] toIdentities(DeviceStatusType list) {
			Vector result = new Vector();
			if (list != null) {
				list.resetIterator();
				DeviceStatus2 status;
				while ((status = (DeviceStatus2) list.nextElement()) != null) {
					Identity identity = new Identity();
					identity.type = status.type.getStringOr(null);
					identity.state = status.state.getIntOr2(0);
					identity.description = status.friendlyName.getStringOr(null);
					identity.value = status.value.getStringOr(null);
					result.addElement(identity);
				}
			}
			Identity[] identities = new Identity[result.size()];
			result.copyInto(identities);
			return identities;
		}

		@Override
		public void execute() {
			boolean success = false;
			int error = ApiConstants.ERROR_COMMUNICATION_FAILURE;
			StringBuffer reason = new StringBuffer();
			try {
				refreshSettings();
				if (enabled) {
					MlMessage msg = buildRequest();
					ActionEntry entry = (ActionEntry) ((ClientRequest) msg.request.getValue()).identity.getValue();
					entry.actionType.setValue(action);
					if (key != null)
						entry.type4.setValue2(key);
					if (value != null)
						entry.value.setValue2(value);
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					if (config != null) {
						error = ApiConstants.ERROR_PROTOCOL_ERROR;
						if (parseResponseResult(config, ResultTypeEnum.KRESULT_IDENTITY, reason)) {
							success = true;
							Identity[] identities = toIdentities((DeviceStatusType) config.getEntryValue(config.identity));
							if (client != null) {
								if (action == ActionType.KACTION_GET)
									client.onGetIdentitiesResponse(identities);
								else
									client.onUpdateIdentityResponse(identities);
							}
						}
					}
				}
			} catch (CredentialsExpiredException e) {
				error = e.getErrorCode();
				reason.append(e.getMessage());
			} catch (Exception e) {
				DebugLog.logException("IdentityTask: exception - " + e.getMessage());
				reason.append(e.getMessage());
			}
			if (!success)
				AgentErrorUtil.sendError(client, error, reason.toString());
			notifyListener(success, this);
		}
	}

	private static class CacheUploadTask extends BaseBrokerTask {
		CacheUploadTask() {
			super(ResultTypeEnum.KRESULT_LOCATION_UPDATE);
		}

		@Override
		public void execute() {
			boolean success = true;
			int sent = 0;
			try {
				refreshSettings();
				CacheManager cache = ZdaAgent.getInstance().getCacheManager();
				int max = batchSize();
				int[] ids = new int[max];
				byte[][] items = new byte[max][];
				int count = enabled ? cache.getItems(ids, items, true) : 0;
				while (count > 0 && success) {
					MlMessage msg = buildRequest();
					LocationUpdateListType list = (LocationUpdateListType) ((ClientRequest) msg.request.getValue()).locationUpdateList.getValue();
					for (int i = 0; i < count; i++) {
						// Each item is an encoded LocationUpdate, tag first.
						ByteArrayInputStream in = new ByteArrayInputStream(items[i]);
						new FieldTag().read(in);
						LocationUpdate update = list.createLocationUpdate();
						update.read(in);
						update.cached.setValue(true);
						list.addElement(update);
					}
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					success = config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_LOCATION_UPDATE, null);
					if (success) {
						cache.removeItems(ids, count);
						sent += count;
						// A full batch may leave more behind.
						count = count == max ? cache.getItems(ids, items, true) : 0;
					}
				}
			} catch (Exception e) {
				success = false;
				DebugLog.logException("CacheUploadTask: exception - " + e.getMessage());
			}
			if (sent > 0)
				new EventReporter(EventReporter.EventType.LOCATION_CACHE_FLUSH).logStart(Integer.toString(sent));
			notifyListener(success, this);
		}
	}

	private static class LogTask extends BaseBrokerTask {
		LogTask() {
			super(ResultTypeEnum.KRESULT_LOG);
		}

		@Override
		public void execute() {
			boolean success = false;
			try {
				refreshSettings();
				if (enabled) {
					MlMessage msg = buildRequest();
					SystemInfo info = (SystemInfo) ((ClientRequest) msg.request.getValue()).debug.getValue();
					info.time.setValue(System.currentTimeMillis());
					info.version.setValue2(PlatformFacade.getVersion());
					info.compression.setValue(CompressionType.KCOMPRESSION_NONE);
					String log = DebugLog.getLogger().readLog();
					if (log != null)
						info.debug.setValue(log.getBytes("UTF-8"));
					MlMessage reply = exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					success = config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_LOG, null);
				}
			} catch (Exception e) {
				DebugLog.logException("LogTask: exception - " + e.getMessage());
			}
			notifyListener(success, this);
		}
	}
}
