/*
 * Starts the app and holds its navigation. onCreate initialises Store and AppState and then
 * composes AppRoot inside JiyueTheme. AppRoot owns the NavHostController and the selected bottom
 * tab, and it builds one destination object for each route. Each route pattern is mapped to that
 * object's invoke. The tab value is written both by tab clicks and by an effect that watches the
 * current route, so pressing back between the two tab pages keeps the highlighted item correct.
 */
package com.pridaro.novel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pridaro.novel.data.Store
import com.pridaro.novel.ui.AppState
import com.pridaro.novel.ui.JiyueTheme
import java.net.URLDecoder
import java.net.URLEncoder

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both init calls run before setContent, so they have finished before the first
        // composition starts.
        Store.init(this)
        AppState.init()
        setContent { JiyueTheme { AppRoot() } }
    }
}

/**
 * Applies UTF-8 form encoding. A space becomes "+" and "/" becomes "%2F", so the result fits
 * inside one route segment and is not split as a path.
 */
internal fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

/**
 * Reverses enc and turns "+" back into a space. A malformed "%" escape makes URLDecoder throw
 * IllegalArgumentException.
 */
internal fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")

// 切到书架 Tab，与 selectHomeTab 相同
private fun selectShelfTab(nav: NavHostController, currentTab: MutableState<String>) {
    currentTab.value = "shelf"
    nav.navigate("shelf") {
        // Pops back to home and saves the state of the popped entries, so home stays under shelf
        // and back from shelf returns to home. launchSingleTop stops a repeated tap from stacking
        // a second shelf.
        popUpTo("home") { saveState = true }
        launchSingleTop = true
    }
}

@Composable
fun AppRoot() {
    val nav = rememberNavController()
    // Starts at "home" to match the NavHost's startDestination.
    val currentTab = remember { mutableStateOf("home") }
    // destination.route is the declared pattern, such as "book/{slug}", not the filled-in path.
    // Only the two tab routes can equal a plain name. The value is null until the back stack has
    // an entry.
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    // 系统返回键切回首页时，Tab 跟随路由
    LaunchedEffect(route) { if (route == "home" || route == "shelf") currentTab.value = route }

    // Each object is keyed on nav, so it is built once per controller. shelf also receives the tab
    // state so it can write to it.
    val home = remember(nav) { HomeDestination(nav) }
    val shelf = remember(nav) { ShelfDestination(nav, currentTab) }
    val book = remember(nav) { BookDetailRouteContent(nav) }
    val list = remember(nav) { BookListDestination(nav) }
    val search = remember(nav) { SearchDestination(nav) }
    val rank = remember(nav) { RankRouteContent(nav) }
    val catalog = remember(nav) { CatalogDestination(nav) }
    val reader = remember(nav) { ReaderDestination(nav) }

    Scaffold(
        bottomBar = {
            // 底栏只在两个 Tab 页显示
            if (route == "home" || route == "shelf") {
                NavigationBar {
                    NavigationBarItem(
                        selected = currentTab.value == "home",
                        onClick = { selectHomeTab(nav, currentTab) },
                        icon = { Icon(Icons.Default.Explore, null) },
                        label = { Text("发现") },
                    )
                    NavigationBarItem(
                        selected = currentTab.value == "shelf",
                        onClick = { selectShelfTab(nav, currentTab) },
                        icon = { Icon(Icons.Default.LibraryBooks, null) },
                        label = { Text("书架") },
                    )
                }
            }
        },
    ) { pad ->
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(pad)) {
            // Each route passes its back-stack entry to the remembered destination's invoke,
            // called with that destination as the receiver.
            composable("home") { entry -> with(home) { invoke(entry) } }
            composable("shelf") { entry -> with(shelf) { invoke(entry) } }
            composable("book/{slug}") { entry -> with(book) { invoke(entry) } }
            // Both query arguments default to "". So "list", "list?category=x" and the full form
            // all match, and any absent argument reads as an empty string.
            composable(
                "list?category={category}&keyword={keyword}",
                arguments = listOf(
                    navArgument("category") { type = NavType.StringType; defaultValue = "" },
                    navArgument("keyword") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { entry -> with(list) { invoke(entry) } }
            composable("search") { entry -> with(search) { invoke(entry) } }
            composable("rank") { entry -> with(rank) { invoke(entry) } }
            // cur is parsed as an Int while slug stays a string. For example, "catalog/abc/3"
            // gives cur 3.
            composable(
                "catalog/{slug}/{cur}",
                arguments = listOf(navArgument("cur") { type = NavType.IntType }),
            ) { entry -> with(catalog) { invoke(entry) } }
            // idx is also parsed as an Int, so "read/shan-he-ji/1" gives idx 1.
            composable(
                "read/{slug}/{idx}",
                arguments = listOf(navArgument("idx") { type = NavType.IntType }),
            ) { entry -> with(reader) { invoke(entry) } }
        }
    }
}
