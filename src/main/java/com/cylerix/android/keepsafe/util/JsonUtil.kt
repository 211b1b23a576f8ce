/*
 * Converts between objects and JSON with Gson, using lower-case-with-underscores naming so that a
 * field fooBar maps to the key foo_bar. Each call builds its own Gson instance with that policy.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class JsonUtil {
    companion object {

        /**
         * 将对象转为json
         */
        fun toJson(`object`: Any): String {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = gsonBuilder.create()
            return gson.toJson(`object`)
        }

        /**
         * 把json字符串转为指定的Object对象
         */
        fun <T> fromJson(type: Class<T>, jsonstring: String): T {
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gsons = builder.create()

            // When Gson returns null, for example on empty input, a new instance is built through
            // the public no-argument constructor, which throws if the class has none.
            return gsons.fromJson(jsonstring, type) ?: type.getConstructor().newInstance()
        }

        fun <T> parseList(type: Class<T>, content: String): ArrayList<T> {
            // Empty content returns a new empty list without calling Gson.
            if (TextUtils.isEmpty(content)) {
                return ArrayList()
            }
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            // Builds the generic type ArrayList<T> at runtime, because T is erased. With type Foo,
            // Gson parses into ArrayList<Foo>.
            val listType: Type = object : ParameterizedType {
                override fun getRawType(): Type {
                    return ArrayList::class.java
                }

                override fun getOwnerType(): Type? {
                    return null
                }

                override fun getActualTypeArguments(): Array<Type> {
                    return arrayOf(type)
                }
            }
            // Logs the whole JSON content.
            LogUtil.log("JsonUtil", "content为:$content，listType为$listType")

            return gson.fromJson(content, listType)
        }
    }
}
