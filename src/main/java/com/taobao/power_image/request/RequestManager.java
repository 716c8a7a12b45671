/*
 * Keeps one process-wide registry of image requests, created and torn down in batches from lists
 * of parameter maps. createRequests picks an external or texture request from the renderingType
 * entry, stores it by requestId, starts it and returns its map plus a success flag.
 * disposeRequests and stopRequests look requests up by uniqueKey. setTextureRegistry must have
 * been called before any texture request is created, because the registry is read from the weak
 * reference at that point.
 */
package com.taobao.power_image.request;

import io.flutter.view.TextureRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public class RequestManager {

    /**
	 * Holder
	 */

    private static class SingletonHolder {
        /**
         * Under JVM class-loading rules, the holder is initialized lazily and thread-safely, on
         * the first getInstance call.
         */
        private static final RequestManager instance = new RequestManager();
    }

    /** 存储请求 */
    private Map<String, PowerImageRequest> requests = new HashMap<>();

    /** 纹理 */
    private WeakReference<TextureRegistry> textureRegistry;

    /**
     * Private
     */

    private RequestManager() {
    }

    /**
     * Singleton
     *
     * @return RequestManager
     */

    public static RequestManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * TextureRegistry
     */

    public void setTextureRegistry(TextureRegistry textureRegistry) {
        // The registry is held weakly so this manager does not keep it alive; once it has been
        // collected, get() returns null when a texture request is built.
        this.textureRegistry = new WeakReference<>(textureRegistry);
    }

    /**
     * 创建Requests
     */

    public List<Map<String, Object>> createRequests(List<Map<String, Object>> requestParams) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (null != requestParams && !requestParams.isEmpty()) {
            for (int i = 0; i < requestParams.size(); i++) {
                Map<String, Object> params = requestParams.get(i);
                PowerImageRequest request = null;
                String renderingType = (String) params.get("renderingType");
                if ("external".equals(renderingType)) {
                    request = new PowerImageExternalRequest(params);
                } else if ("texture".equals(renderingType)) {
                    request = new TextureRequest(params, textureRegistry.get());
                } else {
                    // A missing or unknown renderingType is skipped, so the result list can be
                    // shorter than the input and no longer lines up with it by index.
                    continue;
                }
                // The request is stored before start(), so it stays registered even if start
                // reports failure; an earlier entry with the same requestId is overwritten.
                requests.put(request.requestId, request);
                boolean createRet = request.start();
                Map<String, Object> resultMap = request.toMap();
                resultMap.put("success", createRet);
                resultList.add(resultMap);
            }
        }
        return resultList;
    }

    /**
     * disposeRequests
     */

    public List<Map<String, Object>> disposeRequests(List requestParams) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (null != requestParams && !requestParams.isEmpty()) {
            for (int i = 0; i < requestParams.size(); i++) {
                Map<String, Object> params = (Map) requestParams.get(i);
                String uniqueKey = (String) params.get("uniqueKey");
                PowerImageRequest request = requests.get(uniqueKey);
                if (null != request) {
                    // The request is removed before dispose(), so a failed dispose still drops it;
                    // unknown keys add nothing to the result.
                    requests.remove(uniqueKey);
                    boolean disposed = request.dispose();
                    Map<String, Object> resultMap = request.toMap();
                    resultMap.put("success", disposed);
                    resultList.add(resultMap);
                }
            }
        }
        return resultList;
    }

    /**
     * 停止请求
     */

    public void stopRequests(List requestParams) {
        if (null != requestParams && !requestParams.isEmpty()) {
            for (int i = 0; i < requestParams.size(); i++) {
                Map<String, Object> params = (Map) requestParams.get(i);
                String uniqueKey = (String) params.get("uniqueKey");
                PowerImageRequest request = requests.get(uniqueKey);
                if (null != request) {
                    // Stopping leaves the request registered, so it can still be disposed later.
                    request.stop();
                }
            }

        }
    }

}
