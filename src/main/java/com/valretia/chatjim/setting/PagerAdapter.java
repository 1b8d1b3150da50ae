package com.valretia.chatjim.setting;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // page count is specified in getCount() method.
        // Each page is defined with a number named 'position'
        switch (position) {
            // Page numbers passed on are 1-based. isLast is true only for position 3, which the
            // default branch fills with another sex page.
            case 0:
                return StepperSexFragment.newInstance(position+1, (position == getCount() - 1));
            case 1:
                return StepperActivitysCity.newInstance(position+1, (position == getCount() - 1));
            case 2:
                return StepperAgeFragment.newInstance(position+1, (position == getCount() - 1));
            default:
                return StepperSexFragment.newInstance(position+1, (position == getCount() - 1));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles stay 0-based, unlike the page argument.
        return "Page " + position;
    }

    @Override
    public int getCount() {
        // return total page count of viewpager
        return 4;
    }
}
