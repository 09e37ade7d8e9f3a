package com.lorvivik.carskin

import android.os.Environment

/** The bus models offered in spinner1, by position. */
val MODEL_SPINNER_NAME = listOf("车型1", "车型2", "车型3", "车型4", "车型5", "车型6", "车型7", "车型8")

/** Model 0's skins: the skin adapter's first list, which the adapter clears and refills. */
val MODEL1_SKIN_NAMES = mutableListOf("钢铁侠巴士（魔玩）", "鬼爪旅行巴士（魔玩）", "《绿》（魔玩）")

/** The skins of models 1 to 7, by spinner1 position. */
val POSITION_MODEL_NAMES_MAP = (1..7).associateWith { listOf("经典涂装（魔玩）", "城市涂装（魔玩）") }

/** Each model's folder under assets, which holds template/temp1.jpg (model 0: one temp file per skin). */
val MODEL_POSITION_DIR_NAME_MAP = (0..7).associateWith { "model" + (it + 1) }

/** Where saved skins go, for the game to add them. */
val MAKE_SKIN_TARGET_PATH = Environment.getExternalStorageDirectory().absolutePath + "/mwzs/images/"
