package com.bririra.mob.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bririra.mob.BlockApi;
import com.bririra.mob.activity.ActivityProxy;
import com.bririra.mob.activity.AppActivity;
import com.bririra.mob.activity.NonTransparentAppActivity;
import com.bririra.mob.block.BlockInfo;
import com.bririra.mob.block.BlockUpdateManager;
import com.bririra.mob.block.MediaInfo;
import com.bririra.mob.block.ReportApi;
import com.bririra.mob.config.HotUpdaterConfig;
import com.bririra.mob.config.BridgeClassNames;
import com.bririra.mob.loader.PluginClassLoader;
import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.PackageUtils;
import com.bririra.mob.log.PrefsUtils;
import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.log.ValueUtils;
import com.bririra.mob.log.loader.ClassLoaderStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlockManager2 implements IBlockManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile BlockManager2 instance;

    public BlockManager2() {}

    private InnerBlock createInnerBlock(ClassLoader blockCL) {
        Object clientImp = null;

        try {
            Class clientImpClass = blockCL.loadClass("com.bririra.mob.protocol.BlockClient");
            Constructor clientImpDefaultConstructor = clientImpClass.getDeclaredConstructor();
            clientImpDefaultConstructor.setAccessible(true);
            clientImp = clientImpDefaultConstructor.newInstance();
        } catch (Exception e) {
            UpdaterLog.logWarnThrowable("create blockClient failed", e);
        }

        if (clientImp == null) {
            return null;
        }

        BlockInvocationHandler blockInvocationHandler = new BlockInvocationHandler(clientImp);
        return (InnerBlock) Proxy.newProxyInstance(IBlock.class.getClassLoader(),
                new Class[]{InnerBlock.class}, blockInvocationHandler);
    }

    // 通过反射把InnerBlock的方法调用转发给插件中的BlockClient实例
    private class BlockInvocationHandler implements InvocationHandler {

        private final Map<Class, Object> defaultReturnValues = new HashMap<>(8);
        private Object blockClient;

        private BlockInvocationHandler(Object blockClient) {
            defaultReturnValues.put(byte.class, Byte.valueOf("0"));
            defaultReturnValues.put(short.class, Short.valueOf("0"));
            defaultReturnValues.put(int.class, 0);
            defaultReturnValues.put(long.class, 0L);
            defaultReturnValues.put(float.class, 0f);
            defaultReturnValues.put(double.class, 0.0);
            defaultReturnValues.put(boolean.class, false);
            defaultReturnValues.put(char.class, '\u0000');
            this.blockClient = blockClient;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            BlockUpdateManager.tryToUpdate(false);

            String methodName = null;
            Class returnType = null;
            Object result = null;

            try {
                methodName = method.getName();
                returnType = method.getReturnType();
                if (blockClient != null) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Method blockMethod = blockClient.getClass()
                            .getMethod(methodName, parameterTypes);
                    result = blockMethod.invoke(blockClient, args);
                } else {
                    UpdaterLog.logDebug("method:" + methodName + " invoke failed, mBlockClient is null");
                }

            } catch (Throwable e) {
                UpdaterLog.logWarnThrowable("In BlockManager: method:" + methodName + " invoke failed", e);
            }

            // 基本类型的返回值不能为null，返回对应的默认值
            if (result == null && returnType != null) {
                result = defaultReturnValues.get(returnType);
            }

            return result;
        }
    }

    public static BlockManager2 getInstance() {
        if (instance != null) return instance;
        synchronized (BlockManager.class) {
            if (instance == null) {
                instance = new BlockManager2();
            }
        }
        return instance;
    }

    private Context context;

    private ClassLoader blockClassLoader;

    private IBlock defaultBlock = new EmptyBlock();
    private InnerBlock blockProxy;
    private String blockPackageName;
    private PackageInfo blockPackageInfo;

    private HashMap<String, Object> paramsOnCreateBlock = new HashMap<>();
    private Object[] masterClientArgs;
    //是否初始化成功，初始化时默认是false，初始化成功后再置为true，避免被其他线程错获取到为true
    private volatile boolean initSuccess;
    //是否初始化完成，包括初始化成功，也包括初始化失败
    private volatile boolean initFinished;
    //是否是在initializing中
    private volatile boolean initializing;
    //标志是否执行过退出，避免被其他线程错误执行
    private volatile boolean exited;

    private final List<InitializeListener> initializeListeners = new CopyOnWriteArrayList<>();

    private final Object listenersLock = new Object();
    private final Object stateLock = new Object();

    //加载插件时候的来源
    private int initializedBlockSource = 0;

    private ClassLoader createClassLoader(Context context, String apkPath, String pluginPackageName) {
        String dexPath = apkPath;
        String dexOutFiles = BlockFiles.getDexDir(context);
        String libPath = BlockFiles.getLibDirPath(context, pluginPackageName);
        long startTime = System.currentTimeMillis();


        blockClassLoader = new PluginClassLoader(dexPath, dexOutFiles, libPath, Context.class.getClassLoader());

        ClassLoaderStore.register(context, blockClassLoader, dexPath);

        UpdaterLog.logDebug("loadBlock: new classLoader use time " + (System.currentTimeMillis() - startTime));

        return blockClassLoader;
    }

    private boolean onCreateBlock(InnerBlock block, ClassLoader currentCL, String existBlockApkPath, PackageInfo packageInfo) {
        paramsOnCreateBlock.put("__master_checker_flag__", HotUpdaterConfig.getInstance().getPrefix());
        paramsOnCreateBlock.put("default_activity_proxy_class_path", AppActivity.class.getCanonicalName());
        paramsOnCreateBlock.put("default_activity_single_instance_proxy_class_path", ActivityProxy.class.getCanonicalName());
        paramsOnCreateBlock.put("default_nontransparent_bridge_activity_path", NonTransparentAppActivity.class.getCanonicalName());
        paramsOnCreateBlock.put("default_transparent_bridge_activity_path", AppActivity.class.getCanonicalName());

        boolean success = block.onCreate(context, currentCL, existBlockApkPath, (Map) paramsOnCreateBlock.clone(), masterClientArgs);
        if (success) {
            block.setInnerProtocolInterfaceMap(BridgeClassNames.classNames);

            blockProxy = block;
            initSuccess = true;
            initFinished = true;

            paramsOnCreateBlock.clear();
            masterClientArgs = null;

            blockPackageName = existBlockApkPath;
            BlockApi.setRunningBlockInfo(blockPackageName, packageInfo);
        }

        return success;
    }

    //返回初始化状态，值为以下三种情况：
    //INIT_SUCCEED(1),
    //INIT_FAILED(2),
    //HAS_EXIT(3);
    public synchronized int init(Context context, String apkPath, int blockSource) {
        ClassLoader currentCL = getClass().getClassLoader();

        UpdaterLog.logDebug("BlockManager init: currentClassLoader: " + currentCL + ", hash is "
                + ValueUtils.identityHash(currentCL));

        this.context = context;

        PackageInfo packageInfo = PackageUtils.getPackageArchiveInfo2(context, apkPath);
        int initResult = 2;
        if (packageInfo == null) {
            UpdaterLog.logDebug("BlockManager init:" + apkPath + " is not a block");
            return 2;
        }
        synchronized (stateLock) {
            if (exited) {
                UpdaterLog.logDebug("BlockManager init: has executed exit");
                return 3;
            }
        }

        initializing = true;
        initFinished = false;

        ClassLoader blockCL = createClassLoader(context, apkPath, packageInfo.packageName);
        InnerBlock block = createInnerBlock(blockCL);

        synchronized (stateLock) {
            if (block != null) {
                blockClassLoader = blockCL;

                UpdaterLog.logDebug("BlockManager init: executed exit:" + stateLock);

                if (!exited) {
                    boolean result = onCreateBlock(block, currentCL, apkPath, packageInfo);

                    if (result && blockSource == 4) {
                        //上报log
                        BlockInfo blockInfo = BlockInfo.loadCachedBlockInfo(context);
                        if (blockInfo != null) {
                            MediaInfo mediaInfo = blockInfo.getMediaInfo();
                            final String cacheBlockId = blockInfo.getPluginId();
                            final String cacheVersion = blockInfo.getVersionCode();
                            UpdaterLog.logDebug("BlockManager init:  cacheBlockId = " + cacheBlockId
                                    + ", cacheBlockVersion = " + cacheVersion);

                            String lastLoadedVersion = PrefsUtils.getString2(this.context,
                                    "lastLoadedServerBlockVersion");
                            UpdaterLog.logDebug("BlockManager init: lastLoadedVersion = " + lastLoadedVersion);
                            if (!TextUtils.equals(cacheVersion, lastLoadedVersion)) {
                                ReportApi.getInstance(this.context).reportLoadFinish(mediaInfo, cacheBlockId, cacheVersion, new Runnable() {
                                    @Override
                                    public void run() {
                                        PrefsUtils.setString(BlockManager2.this.context, "lastLoadedServerBlockVersion", cacheVersion);
                                    }
                                });
                            }
                        }
                    }

                    UpdaterLog.logDebug("BlockManager init: result is " + result);

                    if (blockProxy == null) {
                        initSuccess = false;
                    } else {
                        initSuccess = true;
                        initResult = 1;
                    }
                } else {
                    initSuccess = false;
                    initResult = 3;
                }
            } else if (exited) {
                initResult = 3;
            }

            if (blockClassLoader != null) {
                initializedBlockSource = blockSource;
            }
        }

        initializing = false;
        initFinished = true;

        UpdaterLog.logDebug("BlockManager init: result is " + initResult);

        return initResult;
    }

    public void publishInitializedEvent(int result) {
        UpdaterLog.logDebug("publishInitializedEvent: initResult is " + result
                + ", listener size is " + initializeListeners.size());
        if (result != 1)
            return;

        synchronized (listenersLock) {
            if (initializeListeners.isEmpty())
                return;

            for (InitializeListener listener : initializeListeners) {
                if (listener == null)
                    continue;

                listener.onInitSuccess(blockProxy);
            }
        }
    }

    @Override
    public void addInitializeListener(InitializeListener listener, boolean sticky) {
        UpdaterLog.logDebug("addInitializeListener: mInitSuccess is " + initSuccess + ", sticky is " + sticky);

        if (listener == null) {
            return;
        }

        synchronized (listenersLock) {
            if (sticky && initSuccess) {
                listener.onInitSuccess(blockProxy);
            }
            if (!initializeListeners.contains(listener))
                initializeListeners.add(listener);
        }
    }

    @Override
    public void addParamOnCreateBlock(String key, Object val) {
        paramsOnCreateBlock.put(key, val);
    }

    @Override
    public void setMasterClientOnCreateBlock(Object... args) {
        masterClientArgs = args;
    }

    public boolean tryToRecoverBlock() {

        ClassLoader currentClassLoader = BlockManager2.class.getClassLoader();
        boolean result = false;
        synchronized (stateLock) {
            UpdaterLog.logDebug("BlockManager tryToRecoverBlock: currentClassLoader is " + currentClassLoader
                    + ", currentClassLoader hash is " + ValueUtils.identityHash(currentClassLoader)
                    + ", mBlockProxy is " + blockProxy
                    + ", mBlockClassLoader is " + blockClassLoader
                    + ", mBlockClassLoader hash is " + ValueUtils.identityHash(blockClassLoader));

            //复位退出标志
            exited = false;

            // 判断blockProxy是否为null
            if (blockProxy != null) {
                boolean ret = onCreateBlock(blockProxy, currentClassLoader, blockPackageName, blockPackageInfo);

                UpdaterLog.logDebug("BlockManager tryToRecoverBlock: mBlockProxy.onCreate result is " + ret);

                if (ret) {
                    return true;
                }
            }

            //如果blockProxy为null，或者通过blockProxy无法恢复，那么尝试通过mBlockCL clientImp来创建
            if (blockClassLoader != null) {
                InnerBlock block = createInnerBlock(blockClassLoader);
                if (block == null) {
                    return false;
                }

                boolean ret = onCreateBlock(block, currentClassLoader, blockPackageName, blockPackageInfo);

                UpdaterLog.logDebug("BlockManager tryToRecoverBlock: block.onCreate result is " + ret);

                return ret;
            }
        }

        return result;
    }

    public void executeExit() {
        synchronized (stateLock) {
            UpdaterLog.logDebug("BlockManager executeExit");
            exited = true;

            if (!initSuccess || blockProxy == null) {
                UpdaterLog.logDebug("BlockManager executeExit, but (!mInitSuccess || mBlockProxy == null)");
                return;
            }

            initSuccess = false;
            initFinished = false;

            paramsOnCreateBlock.clear();
            masterClientArgs = null;

            blockProxy.onDestroy();
        }
    }

    public InnerBlock getInnerBlock() {
        return blockProxy;
    }

    public boolean isExited() {
        return exited;
    }

    @Override
    public IBlock getBlockProxy() {
        if (exited) return defaultBlock;
        return blockProxy != null ? blockProxy : defaultBlock;
    }

    @Override
    public int getInitializedBlockSource() {
        return initializedBlockSource;
    }

    @Override
    public boolean isInitFinish() {
        return initFinished;
    }

    @Override
    public boolean isInitSuccess() {
        return initSuccess;
    }

    @Override
    public boolean isInitializing() {
        return initializing;
    }

    @Override
    public void removeInitializeListener(InitializeListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listenersLock) {
            initializeListeners.remove(listener);
        }
    }
}
