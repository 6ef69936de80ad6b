// Stand-in for the bytedance news SDK's widget (IDPWidget): the page that shows the news feed.
package com.bytedance.sdk.dp

import androidx.fragment.app.Fragment

interface IDPWidget {
    val fragment: Fragment
}
