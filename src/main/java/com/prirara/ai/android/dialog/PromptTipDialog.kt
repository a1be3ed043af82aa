/*
 * HelpTipDialog preset to show the prompt tip string.
 */
package com.prirara.ai.android.dialog

import android.content.Context
import com.prirara.ai.hug.video.R

class PromptTipDialog(context: Context) : HelpTipDialog(context, R.string.str_prompt_tip)
