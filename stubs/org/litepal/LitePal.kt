// Stand-in for the LitePal library: only the members this app calls.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashMap<Class<*>, List<Field>>()

    @JvmStatic
    fun initialize(context: Context) {
        synchronized(this) {
            // Fixed name and version 1, with tables made only if missing from each bean's fields
            // at first use; LitePal reads the name, version and mapping from litepal.xml and
            // alters existing tables when the version rises.
            helper = object : SQLiteOpenHelper(context, "litepal.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) {}
                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
            tables.clear()
        }
    }

    @JvmStatic
    fun <T> findAll(modelClass: Class<T>): MutableList<T> = query(modelClass, null, null)

    @JvmStatic
    fun where(vararg conditions: String) = FluentQuery(conditions)

    @JvmStatic
    fun deleteAll(modelClass: Class<*>): Int = synchronized(this) {
        table(modelClass)
        db().delete(tableName(modelClass), null, null)
    }

    internal fun <T> query(modelClass: Class<T>, where: String?, args: Array<String>?): MutableList<T> = synchronized(this) {
        val fields = table(modelClass)
        val result = ArrayList<T>()
        db().query(tableName(modelClass), null, where, args, null, null, "id").use { c ->
            while (c.moveToNext()) {
                val bean = modelClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                for (f in fields) {
                    val i = c.getColumnIndexOrThrow(f.name)
                    if (!c.isNull(i)) f.set(bean, read(c, i, f.type))
                }
                (bean as? LitePalSupport)?.baseObjId = c.getLong(c.getColumnIndexOrThrow("id"))
                result.add(bean)
            }
        }
        result
    }

    internal fun save(bean: LitePalSupport): Boolean = synchronized(this) {
        val cls = bean.javaClass
        val values = ContentValues()
        for (f in table(cls)) {
            val key = "\"${f.name}\""
            when (val v = f.get(bean)) {
                null -> values.putNull(key)
                is Boolean -> values.put(key, if (v) 1 else 0)
                is Double, is Float -> values.put(key, (v as Number).toDouble())
                is Number -> values.put(key, v.toLong())
                else -> values.put(key, v.toString())
            }
        }
        val db = db()
        // A bean that was saved or found before is updated in place, even if its row is gone.
        if (bean.baseObjId > 0) return db.update(tableName(cls), values, "id = ?", arrayOf(bean.baseObjId.toString())) > 0
        val id = db.insert(tableName(cls), "id", values)
        if (id > 0) bean.baseObjId = id
        id > 0
    }

    private fun db() = (helper ?: throw IllegalStateException("LitePal.initialize was not called")).writableDatabase

    private fun tableName(cls: Class<*>) = "\"${cls.simpleName}\""

    private fun table(cls: Class<*>): List<Field> = tables.getOrPut(cls) {
        val fields = ArrayList<Field>()
        var k: Class<*>? = cls
        while (k != null && k != LitePalSupport::class.java && k != Any::class.java) {
            for (f in k.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                if (sqlType(f.type) == null || f.name.equals("id", true)) continue
                f.isAccessible = true
                fields.add(f)
            }
            k = k.superclass
        }
        val columns = fields.joinToString("") { ", \"${it.name}\" ${sqlType(it.type)}" }
        db().execSQL("CREATE TABLE IF NOT EXISTS ${tableName(cls)} (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        fields
    }

    /**
     * Only numeric, boolean and String fields become columns; LitePal also stores char, Date and
     * byte[] fields, which are skipped here.
     */
    private fun sqlType(type: Class<*>): String? = when (type.kotlin) {
        Long::class, Int::class, Short::class, Byte::class, Boolean::class -> "INTEGER"
        Double::class, Float::class -> "REAL"
        String::class -> "TEXT"
        else -> null
    }

    private fun read(c: Cursor, i: Int, type: Class<*>): Any = when (type.kotlin) {
        Long::class -> c.getLong(i)
        Int::class -> c.getInt(i)
        Short::class -> c.getShort(i)
        Byte::class -> c.getInt(i).toByte()
        Boolean::class -> c.getInt(i) != 0
        Double::class -> c.getDouble(i)
        Float::class -> c.getFloat(i)
        else -> c.getString(i)
    }
}

class FluentQuery internal constructor(private val conditions: Array<out String>) {
    fun <T> find(modelClass: Class<T>): MutableList<T> =
        LitePal.query(modelClass, conditions.firstOrNull(), conditions.drop(1).toTypedArray().takeIf { it.isNotEmpty() })
}
