-- A short game script: requires both plug-ins, calls a few of their functions and prints what
-- their callbacks and listeners receive.
local supersonic = require "plugin.supersonic"

local function listener(event)
    print("[supersonic listener] " .. event.name .. " " .. tostring(event.value))
end

supersonic.initRewardedVideo("app-key", "player-1", listener)
supersonic.initOfferwall("app-key", "player-1", listener)
supersonic.initInterstitial("app-key", "player-1", listener)

print("rewarded video ready:", supersonic.isRewardedVideoReady())
print("placement Home gives:", supersonic.getPlacementRewardAmount("Home"), supersonic.getPlacementItemName("Home"))
supersonic.showRewardedVideoWithPlacement("Home")
supersonic.showOfferwall()
supersonic.loadInterstitial()
print("interstitial ready:", supersonic.isInterstitialReady())
supersonic.showInterstitialWithPlacement("Level_End")
supersonic.toast("Thanks for playing")

local fs = require "plugin.fingersoftsdk"

local function onInterstitial(provider, event)
    print("[interstitial] " .. provider .. " " .. event)
    if event == "loaded" then fs.showInterstitial() end
end

fs.init(function(status)
    print("[init] " .. status)
    if status == "initialized" then
        fs.withBaseServerAddress("https://ads.example.com/")
        fs.withProviderLimit(1)
        fs.addAdProviderAdmob("admob-banner")
        fs.addInterstitialProviderMoPub("mopub-phone", "mopub-tablet", onInterstitial)
        fs.addVideoAdProviderVungle("vungle-app", 1)
        fs.manage()
    elseif status == "managed" then
        fs.start()
        print("started:", fs.isStarted(), "banner:", fs.getCurrentAdProviderName(), "base:", fs.getBaseAddress())
        fs.enableVideoAds()
        print("video campaigns:", fs.hasVideoCampaigns(1), "promotions:", fs.hasPromotions())
        fs.loadInterstitial()
        print("package:", fs.getPackageName(), "locale:", fs.locale(), "network:", fs.checkNetworkConnection())
    end
end)

fs.firebaseInit()
print("firebase event sent:", fs.firebaseTrackEvent("level_up", "hero", "3"))
fs.appsFlyerInit("dev-key", function(...) print("[appsflyer conversion]", ...) end,
    function(result) print("[appsflyer validation]", result) end)
fs.appsFlyerTrackEvent("level_up", "score:10,mode:hard")
fs.appsFlyerTrackRevenue("USD", 0.99, "coins", "signature", "purchase")

fs.googlePlayLogin(function(event)
    print("[googlePlayLogin] " .. event, "connected:", fs.googlePlayIsConnected())
    if event ~= "onSignInSucceeded" then return end
    fs.googlePlayUnlockAchievement("first_win")
    fs.googlePlayIncrementAchievement("drive_100", 40)
    fs.googlePlayLoadAchievements(function(status, list)
        for _, a in ipairs(list or {}) do print("[achievement] " .. a.identifier, "completed:", a.isCompleted) end
    end)
    fs.googlePlaySnapshot(function(...)
        print("[snapshot]", ...)
        fs.googlePlaySnapshot(function(...) print("[snapshot]", ...) end, false, {action = "load", save = "slot1"})
    end, false, {action = "save", save = "slot1", data = "level=3"})
end, false)
