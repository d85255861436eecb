package com.welrolix.sdkcore.utils.network;

import com.welrolix.sdkcore.utils.NRError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the parsed result of a request. getType() names the type the response body is parsed
 * into; by default it is read from the type argument the implementing class gives (e.g.
 * {@code new OnDataResponse.Defaults<NRConfiguration>() {...}}). getTypeAdapter() may name a Gson
 * adapter for that type.
 */
public interface OnDataResponse<T> {

    default <T> Type getType() {
        return typeArgumentOf(getClass());
    }

    default Object getTypeAdapter() {
        return null;
    }

    void onResponse(Response<T> response);

    default void onError(NRError error) {
    }

    /**
     * The type argument given to OnDataResponse (or Defaults) by the class or one of its
     * superclasses; Object when none is given.
     */
    static Type typeArgumentOf(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == Defaults.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == OnDataResponse.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    /**
     * Empty callbacks, so a caller overrides only what it uses.
     */
    abstract class Defaults<T> implements OnDataResponse<T> {
        @Override
        public void onResponse(Response<T> response) {
        }

        @Override
        public void onError(NRError error) {
        }
    }
}
